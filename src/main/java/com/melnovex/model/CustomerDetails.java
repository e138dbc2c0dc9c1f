/*
 * Serializable holder of a customer's contact, address and identity strings, set and read through
 * accessors; every field starts null until its setter runs.
 */
package com.melnovex.model;

import java.io.Serializable;

public class CustomerDetails implements Serializable {

    /**
     * Private fields with no initializer, so each getter returns null until the matching setter is
     * called.
     */
    private String customerName;
    /**
     * customerEmail has a setter but no getter, so outside code can write it but never read it
     * back.
     */
    private String customerEmail;
    private String customerPhone;
    private String address;
    private String city;
    /**
     * state likewise is write-only: setState exists and there is no getState.
     */
    private String state;
    private String country;
    private String postcode;
    private String nationalId;
    /**
     * dob is a plain string; no date parsing or format check happens here, so whatever text is set
     * is returned unchanged by getDob.
     */
    private String dob;

    public String getCustomerPhone() {
        return customerPhone;
    }

    public void setCustomerPhone(String customerPhone) {
        this.customerPhone = customerPhone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setCustomerEmail(String customerEmail) {
        this.customerEmail = customerEmail;
    }

    public String getCountry() {
        return country;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getNationalId() {
        return nationalId;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getDob() {
        return dob;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setNationalId(String nationalId) {
        this.nationalId = nationalId;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }
}
