/*
 * Mutable set of public string fields (names, contact, address, member and sim values) that all
 * start as "" and are reset together by clear().
 */
package com.melnovex.model;

public class RegistrationForm {

    public String firstName = "";
    public String lastName = "";
    public String mobile = "";
    public String email = "";
    public String memberId = "";
    public String memberIc = "";
    public String memberName = "";
    public String mobileNumber = "";
    public String otp = "";
    public String memberRank = "";
    public String memberSim = "";
    public String memberSimNo = "";
    public String memberNation = "";
    public String address1 = "";
    public String address2 = "";
    public String address3 = "";
    public String postcode = "";
    public String city = "";
    public String state = "";
    public String gender = "";
    public String dob = "";
    public String race = "";
    public String registeredMemberId = "";
    public String msisdn = "";

    /**
     * Sets each of the 24 fields back to "", matching their initial values, so a cleared form
     * reads the same as a new one; a field added to the class must also be added here or it keeps
     * its old value after clear().
     */
    public void clear() {
        firstName = "";
        lastName = "";
        mobile = "";
        email = "";
        memberId = "";
        memberIc = "";
        memberName = "";
        mobileNumber = "";
        otp = "";
        memberRank = "";
        memberSim = "";
        memberSimNo = "";
        memberNation = "";
        address1 = "";
        address2 = "";
        address3 = "";
        postcode = "";
        city = "";
        state = "";
        gender = "";
        dob = "";
        race = "";
        registeredMemberId = "";
        msisdn = "";
    }

}
