package com.melnovex.model;

public class RegistrationForm {

    public String firstName = "";
    public String lastName = "";
    public String mobile = "";
    public String email = "";

    /**
     * Resets to "" rather than null, matching the initial values.
     */
    public void clear() {
        firstName = "";
        lastName = "";
        mobile = "";
        email = "";
    }

}
