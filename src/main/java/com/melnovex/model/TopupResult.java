/*
 * Outcome of a request: a success flag and a message, with the no-arg constructor leaving success
 * false and message null.
 */
package com.melnovex.model;

public class TopupResult {
    private boolean success;
    private String message;

    public TopupResult() {

    }

    public TopupResult(final boolean success, final String message) {
        super();
        this.success = success;
        this.message = message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
