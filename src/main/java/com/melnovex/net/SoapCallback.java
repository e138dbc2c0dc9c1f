/*
 * Receives a finished request's outcome; SoapTask passes it a TopupResult or whatever postSoap
 * returned.
 */
package com.melnovex.net;

// callback interface
public interface SoapCallback {
    void onResult(Object objToReturn);
}
