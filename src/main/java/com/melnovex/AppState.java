package com.melnovex;

import com.melnovex.model.RegistrationForm;
import com.melnovex.model.TrainingQuiz;
import com.melnovex.model.UserAccount;

/**
 * What the screens share while the app runs: the brand chosen on the menu, the signed-in account,
 * the member being signed up, the quiz and the last online payment's ids.
 */
public class AppState {

    /**
     * These are static, so they live as long as the process and are shared by every screen.
     * Nothing here persists them.
     */
    public static String brand = "";
    public static UserAccount account = new UserAccount();
    public static RegistrationForm newMember = new RegistrationForm();
    public static TrainingQuiz quiz;
    public static boolean chatStopped;
    public static String lastPaymentStatus = "", lastTransId = "", lastRefNo = "";
    public static final TokenSession sessionStore = new TokenSession();

    /**
     * Clears only the three payment ids; the account and sign-up data stay.
     */
    public static void clearTransactionIds() {
        lastPaymentStatus = "";
        lastTransId = "";
        lastRefNo = "";
    }

    /**
     * Called by the login screens: no account is signed in and no sign-up is under way.
     */
    public static void resetStores() {
        // The account object is replaced, but newMember is emptied in place. Any reference to the
        // form held elsewhere therefore sees it cleared.
        account = new UserAccount();
        newMember.clear();
        quiz = null;
        // Empties Defaults.accessToken, so member calls need getAccessToken again before they can
        // run.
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
