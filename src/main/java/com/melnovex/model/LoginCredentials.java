/*
 * Mutable holder of username, password, token and pin strings, each public and readable either
 * directly or through its getter and setter.
 */
package com.melnovex.model;

public class LoginCredentials {

    /**
     * Every field starts as an empty string, not null, so callers may call String methods on an
     * untouched field.
     */
    public String username = "";
    public String password = "";
    public String token = "";
    public String pin = "";

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
