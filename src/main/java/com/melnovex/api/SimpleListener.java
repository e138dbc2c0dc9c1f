package com.melnovex.api;

/**
 * The outcome of a RemoteApi call that keeps its result itself: onPositive when the server did it,
 * onNegative when it refused or could not be reached (its message has been shown already).
 */
public interface SimpleListener {

    /**
     * onNegative carries no reason, so callers cannot tell a refusal from a lost connection.
     */
    void onPositive();

    void onNegative();
}
