package com.melnovex.api;

import org.json.JSONObject;

/**
 * The reply of a RemoteApi call that the caller reads itself: the JSON object the server sent, or
 * onFailure when no such reply came (the server's message has been shown already).
 */
public interface JsonListener {

    /**
     * Only JSON objects arrive here; a JSON array reply goes to onFailure.
     */
    void onSuccess(JSONObject result);

    /**
     * Carries no reason, because the message has already been toasted.
     */
    void onFailure();
}
