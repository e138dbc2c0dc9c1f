/*
 * Wraps the back end's HTTP calls as static methods that share one pipeline. A public method
 * builds RequestParams, and call wraps a Reply in a JsonListener that checks the reply's status.
 * post shows the waiting dialog and sends the form with a 60-second timeout, and handler maps
 * loopj's callbacks onto that listener, closing the dialog and toasting on failure. Member calls
 * read AppState.brand, AppState.account and Defaults.accessToken, and write what the server
 * returns into AppState, SessionPrefs or Defaults before the listener's positive side runs.
 * getAccessToken has to succeed first, since until then the access_token field carries no token.
 */
package com.melnovex.api;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melnovex.AppState;
import com.melnovex.BaseActivity;
import com.melnovex.BaseFragment;
import com.melnovex.Defaults;
import com.melnovex.model.MemberDetails;
import com.melnovex.model.RegistrationForm;
import com.melnovex.model.UserAccount;
import com.melnovex.util.CommonUtils;
import com.melnovex.util.ServerUrl;
import com.melnovex.util.SessionPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

/**
 * The back end's calls that several screens share, over loopj. Every URL goes through
 * ServerUrl.of. The member calls answer {"status":"success", ...} or {"status":"failed",
 * "message":"<why>"}; a refusal or a lost connection shows the server's message (or the
 * connection message) and reaches the listener's negative side.
 */
public class RemoteApi {

    /**
     * Root of the member calls; each call appends its script name, for example get_token.php.
     */
    private static final String MEMBER_API = "https://203.0.113.10/TEDMS/temobile/";
    private static final String LOG_URL = "https://203.0.113.10/TEDMS/api/app_log.php";
    /**
     * Shown whenever a failure brings no usable server message.
     */
    private static final String NO_CONNECTION = "Please check your internet conection and try again later...";

    /** Keeps what a successful reply carries. */
    private interface Reply {
        /**
         * Runs only after the reply's status was success; a JSONException thrown here becomes a
         * parsing-error toast and onNegative.
         */
        void keep(JSONObject reply) throws JSONException;
    }

    /**
     * Signs the member in at baseUrl (the brand's API root) and fills the signed-in account and
     * the session preferences, including the SOAP terminal id and key the balance call sends.
     */
    public static void signIn(final BaseActivity activity, String baseUrl, final String memberId, String password, SimpleListener listener) {
        RequestParams params = new RequestParams();
        params.put("username", memberId);
        params.put("password", password);
        call(activity, baseUrl + "login.php", params, listener, new Reply() {
            @Override
            public void keep(JSONObject reply) throws JSONException {
                // Keys are read in order and a missing one throws. A missing account key leaves
                // the previous AppState.account in place. A missing terminal_id comes after the
                // account is replaced and some preferences are written.
                JSONObject data = reply.getJSONObject("data");
                UserAccount account = new UserAccount();
                account.name = data.getString("name");
                account.email = data.getString("email");
                account.mobile = data.getString("mobile");
                account.accountType = data.getString("account_type");
                account.dealerId = data.getString("dealer_id");
                account.agentId = data.getString("agent_id");
                account.username = data.getString("username");
                account.memberRanking = data.getString("member_ranking");
                AppState.account = account;

                SessionPrefs prefs = SessionPrefs.getInstance(activity);
                prefs.setMemberId(memberId);
                prefs.setUsername(account.username);
                prefs.setEmailId(account.email);
                prefs.setTerminalId(data.getString("terminal_id"));
                prefs.setTerminalKey(data.getString("terminal_key"));
            }
        });
    }

    /** Fetches a new access token for the member calls into Defaults.accessToken. */
    public static void getAccessToken(BaseActivity activity, SimpleListener listener) {
        RequestParams params = new RequestParams();
        // mem_sys comes from the brand, so the menu must have set AppState.brand before this runs.
        params.put("mem_sys", CommonUtils.getShortCode(AppState.brand));
        call(activity, MEMBER_API + "get_token.php", params, listener, new Reply() {
            @Override
            public void keep(JSONObject reply) throws JSONException {
                // memberParams and newMemberParams read this value for every later member call.
                Defaults.accessToken = reply.getString("access_token");
            }
        });
    }

    /** Checks the member id and IC for sign-up and fills AppState.newMember with the member. */
    public static void validateMember(BaseActivity activity, String memberId, String memberIc, SimpleListener listener) {
        RequestParams params = memberParams();
        params.put("mem_id", memberId);
        params.put("mem_ic", memberIc);
        call(activity, MEMBER_API + "validate_member.php", params, listener, new Reply() {
            @Override
            public void keep(JSONObject reply) throws JSONException {
                JSONObject data = reply.getJSONObject("data");
                // Fields are written into the shared form object in place, so a key missing midway
                // leaves the fields before it updated.
                RegistrationForm member = AppState.newMember;
                member.memberName = data.getString("mem_name");
                member.mobileNumber = data.getString("mem_mobile");
                member.otp = data.getString("otp");
                member.memberRank = data.getString("mem_rank");
                member.memberSim = data.getString("mem_sim");
                member.memberSimNo = data.getString("mem_sim_no");
                member.memberNation = data.getString("mem_nation");
                member.address1 = data.getString("mem_add1");
                member.address2 = data.getString("mem_add2");
                member.address3 = data.getString("mem_add3");
                member.postcode = data.getString("mem_postcode");
                member.city = data.getString("mem_addcity");
                member.state = data.getString("mem_addstate");
                member.email = data.getString("mem_email");
                member.gender = data.getString("mem_gender");
                member.dob = data.getString("mem_dob");
                member.race = data.getString("mem_race");
            }
        });
    }

    /** Registers the validated member for the app; the new id goes to registeredMemberId. */
    public static void registerMemberDetails(BaseActivity activity, String memberId, String memberIc, String memberName,
                                             String mobileNumber, String otp, String memberRank, String memberSim,
                                             String memberSimNo, String memberNation, String address1, String address2,
                                             String address3, String postcode, String city, String state, String email,
                                             String gender, String dob, String race, SimpleListener listener) {
        RequestParams params = memberParams();
        params.put("mem_id", memberId);
        params.put("mem_ic", memberIc);
        params.put("mem_name", memberName);
        params.put("mem_mobile", mobileNumber);
        params.put("otp", otp);
        params.put("mem_rank", memberRank);
        params.put("mem_sim", memberSim);
        params.put("mem_sim_no", memberSimNo);
        params.put("mem_nation", memberNation);
        params.put("mem_add1", address1);
        params.put("mem_add2", address2);
        params.put("mem_add3", address3);
        params.put("mem_postcode", postcode);
        params.put("mem_addcity", city);
        params.put("mem_addstate", state);
        params.put("mem_email", email);
        params.put("mem_gender", gender);
        params.put("mem_dob", dob);
        params.put("mem_race", race);
        call(activity, MEMBER_API + "register_member_details.php", params, listener, new Reply() {
            @Override
            public void keep(JSONObject reply) throws JSONException {
                AppState.newMember.registeredMemberId = reply.getString("member_id");
            }
        });
    }

    /** Registers a new member (a SIM sale) for the signed-in account; keeps its id and MSISDN. */
    public static void registerMember(BaseFragment fragment, MemberDetails member, SimpleListener listener) {
        RequestParams params = newMemberParams(member);
        // Only the signature file's name is sent: a path ending in "/files/abc.png" sends
        // "abc.png".
        params.put("session_id", member.getSessionId());
        params.put("ic_image", member.getIcImageData());
        params.put("signature", new File(member.getSignaturePath()).getName());
        // keepNewMember stores the reply's member_id and msisdn in AppState.newMember.
        call((BaseActivity) fragment.getActivity(), MEMBER_API + "register_member.php", params, listener, keepNewMember());
    }

    /** Records the registered member in the dealer system under the signed-in account. */
    public static void registerDmsMember(BaseFragment fragment, MemberDetails member, String memberId, SimpleListener listener) {
        RequestParams params = newMemberParams(member);
        params.put("mem_id", memberId);
        // Unlike the other member calls, this one goes to the brand's API root; both registration
        // calls keep the same reply fields.
        call((BaseActivity) fragment.getActivity(), CommonUtils.getApiBaseUrl(AppState.brand) + "register_dms_member.php",
                params, listener, keepNewMember());
    }

    /** GETs url and hands the JSON object reply to the listener. */
    public static void fetchJson(BaseFragment fragment, String url, JsonListener listener) {
        BaseActivity activity = (BaseActivity) fragment.getActivity();
        // loading is false, so no dialog opens or closes, but a failure still shows a toast.
        new AsyncHttpClient().get(activity, ServerUrl.of(url), handler(activity, false, listener));
    }

    /** POSTs params to url, logs the exchange under label and hands the JSON object reply on. */
    public static void sendRequest(final String label, boolean loading, BaseFragment fragment, final String url,
                                   final RequestParams params, final JsonListener listener) {
        // The log is posted before the listener runs, with the request form's text and the reply,
        // or "Failed" when none came.
        post((BaseActivity) fragment.getActivity(), loading, url, params, new JsonListener() {
            @Override
            public void onSuccess(JSONObject result) {
                sendLog(label, url, params.toString(), result.toString());
                listener.onSuccess(result);
            }

            @Override
            public void onFailure() {
                sendLog(label, url, params.toString(), "Failed");
                listener.onFailure();
            }
        });
    }

    /** POSTs the JSON text to url and hands the JSON object reply on. */
    public static void postJson(BaseFragment fragment, String url, String json, JsonListener listener) {
        BaseActivity activity = (BaseActivity) fragment.getActivity();
        // handler is built with loading true, so it closes this dialog on every outcome.
        activity.showLoading("Loading.....");
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        // The body is the JSON text itself, with content type application/json, not a form.
        client.post(activity, ServerUrl.of(url), new StringEntity(json, "UTF-8"), "application/json",
                handler(activity, true, listener));
    }

    /** Posts one log record (what was asked where, and the answer) to the back end; a SOAP session token is masked. */
    public static void sendLog(String action, String url, String request, String response) {
        // Each record starts from the signed-in account's own query parameters.
        RequestParams params = AppState.account.toQueryParams();
        params.put("mem_sys", CommonUtils.getShortCode(AppState.brand));
        params.put("action", action);
        params.put("url", url);
        // (?s) lets the dot cross line breaks, and the lazy .*? stops at the first closing tag.
        // Two tokens are therefore masked one by one, and the text between them is kept.
        params.put("request", request.replaceAll("(?s)<sessionToken>.*?</sessionToken>", "<sessionToken>****</sessionToken>"));
        params.put("response", response);
        // The reply is not read: the handler has no overrides, and no dialog or toast is involved.
        new AsyncHttpClient().post(ServerUrl.of(LOG_URL), params, new JsonHttpResponseHandler());
    }

    /**
     * Base form of the member calls that need no account fields: the access token and the brand's
     * mem_sys.
     */
    private static RequestParams memberParams() {
        RequestParams params = new RequestParams();
        params.put("access_token", Defaults.accessToken);
        params.put("mem_sys", CommonUtils.getShortCode(AppState.brand));
        return params;
    }

    private static RequestParams newMemberParams(MemberDetails member) {
        // Starts from the account's fields so the new member is recorded under the signed-in
        // account, then adds the token, the brand and the member's details.
        RequestParams params = AppState.account.toQueryParams();
        params.put("access_token", Defaults.accessToken);
        params.put("mem_sys", CommonUtils.getShortCode(AppState.brand));
        params.put("mem_ic", member.getIcNumber());
        params.put("ic_type", member.getIdType());
        params.put("referral_id", member.getReferralId());
        params.put("sim_serial", member.getSimSerial());
        params.put("sim_puk", member.getSimPuk());
        params.put("first_name", member.getFirstName());
        params.put("last_name", member.getLastName());
        params.put("full_name", member.getFullName());
        params.put("email", member.getEmail());
        params.put("dob", member.getDateOfBirth());
        params.put("gender", member.getGender());
        params.put("add_1", member.getAddress1());
        params.put("add_2", member.getAddress2());
        params.put("add_3", member.getAddress3());
        params.put("add_code", member.getPostcode());
        params.put("add_city", member.getCity());
        params.put("add_state", member.getState());
        params.put("nation", member.getNation());
        params.put("race", member.getRace());
        return params;
    }

    private static Reply keepNewMember() {
        // A new Reply is made per call; both keys must be present or the call ends negative.
        return new Reply() {
            @Override
            public void keep(JSONObject reply) throws JSONException {
                AppState.newMember.memberId = reply.getString("member_id");
                AppState.newMember.msisdn = reply.getString("msisdn");
            }
        };
    }

    /**
     * Turns a JSON reply into onPositive or onNegative. A wrong status toasts the server's
     * message, and a parse error toasts "Error in Parsing.....". A transport failure was already
     * toasted by handler.
     */
    private static void call(final BaseActivity activity, String url, RequestParams params, final SimpleListener listener, final Reply reply) {
        post(activity, true, url, params, new JsonListener() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // Case is ignored, so "SUCCESS" passes; a reply without status throws into the
                    // parsing branch.
                    if (!result.getString("status").equalsIgnoreCase("success")) {
                        // Falls back to the connection message when the refusal has no message
                        // key.
                        toast(activity, result.optString("message", NO_CONNECTION));
                        listener.onNegative();
                        return;
                    }
                    reply.keep(result);
                } catch (JSONException e) {
                    toast(activity, "Error in Parsing.....");
                    listener.onNegative();
                    return;
                }
                // Outside the try, so onPositive runs only once the status was success and keep
                // finished without throwing.
                listener.onPositive();
            }

            @Override
            public void onFailure() {
                // No toast here, because handler's fail showed one before calling this.
                listener.onNegative();
            }
        });
    }

    private static void post(BaseActivity activity, boolean loading, String url, RequestParams params, JsonListener listener) {
        // A null activity, as a detached fragment yields, skips the dialog; toast skips it the
        // same way.
        if (loading && activity != null) {
            activity.showLoading("Please Wait...");
        }
        AsyncHttpClient client = new AsyncHttpClient();
        // 60000 ms: one minute before a slow server counts as a failure.
        client.setTimeout(60000);
        client.post(activity, ServerUrl.of(url), params, handler(activity, loading, listener));
    }

    private static JsonHttpResponseHandler handler(final BaseActivity activity, final boolean loading, final JsonListener listener) {
        return new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The dialog closes before the listener runs, so a listener may open its own.
                done();
                listener.onSuccess(response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                // A top-level JSON array is not an expected reply, so it is handled like a failure
                // with the connection message.
                fail(null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A JSON error body's message is shown: an error status with {"message":"x"}
                // toasts x. Without a message, the connection message appears.
                fail(errorResponse == null ? null : errorResponse.optString("message", null));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                fail(null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Reached when the reply body is text that is not JSON.
                fail(null);
            }

            private void done() {
                if (loading && activity != null) {
                    activity.hideLoading();
                }
            }

            private void fail(String message) {
                done();
                // Both null and an empty message fall back to NO_CONNECTION.
                toast(activity, message == null || message.length() == 0 ? NO_CONNECTION : message);
                listener.onFailure();
            }
        };
    }

    private static void toast(BaseActivity activity, String message) {
        if (activity != null) {
            activity.showToast(message);
        }
    }
}
