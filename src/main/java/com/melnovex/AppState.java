package com.melnovex;

import com.melnovex.model.RegistrationForm;
import com.melnovex.model.SearchResults;
import com.melnovex.model.UserAccount;

/**
 * What the screens share while the app runs: the brand chosen on the menu, the signed-in account,
 * the member being signed up, the quiz and the last online payment's ids.
 */
public class AppState {

    public static String sessionId = "";
    public static UserAccount transactionStore = new UserAccount();
    public static RegistrationForm CurrentUser = new RegistrationForm();
    public static SearchResults agentInfo;
    public static boolean isLoggedIn;
    public static String lastTransactionId = "", lastReferenceId = "", lastAuthCode = "";
    public static final TokenSession sessionStore = new TokenSession();

    public static void clearTransactionIds() {
        lastTransactionId = "";
        lastReferenceId = "";
        lastAuthCode = "";
    }

    /**
     * Called by the login screens: no account is signed in and no sign-up is under way.
     */
    public static void resetStores() {
        transactionStore = new UserAccount();
        CurrentUser.clear();
        agentInfo = null;
        sessionStore.clear();
        clearTransactionIds();
    }

    /**
     * The access token RemoteApi.getAccessToken fetches into Defaults.accessToken.
     */
    public static class TokenSession {
        public void clear() {
            Defaults.accessToken = "";
        }
    }
}
