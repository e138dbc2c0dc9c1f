/*
 * Serializable record holding many string fields plus one double: a block of payment and reference
 * fields, then the member fields from firstName on. Callers fill it through setters or the public
 * fields and read it back the same way. No method does more than read or write a single field.
 * Almost every field starts as an empty string, so reading an untouched field gives "" rather than
 * null; transactionRef and balance are the exceptions. Every field is a String or a double, so
 * default Java serialization covers the whole object.
 */
package com.melnovex.model;

import java.io.Serializable;

public class MemberDetails implements Serializable {

    /**
     * transactionRef has no initializer, so unlike the fields below it reads as null until
     * setTransactionRef is called.
     */
    public String transactionRef;

    /**
     * Not every field has both accessors: bankCode and bankName lack a getter,
     * while others lack a setter. Because the fields are public, code can still reach them
     * directly.
     */
    public String sessionId = "";
    /**
     * accountName, invoiceNo, orderNo, batchNo, note, label and category have no accessors at all
     * and are reached only as public fields.
     */
    public String accountName = "";
    public String email = "";
    public String customerName = "";
    public String customerPhone = "";
    public String address = "";
    public String city = "";
    public String postcode = "";
    public String invoiceNo = "";
    /**
     * country has a setter but no getCountry; its value is read through getCountryCode.
     */
    public String country = "";
    public String orderNo = "";
    public String batchNo = "";
    public String remarks = "";
    /**
     * status, code and message are free text; nothing here restricts them to a fixed set of
     * values.
     */
    public String status = "";
    public String reference = "";
    public String message = "";
    public String code = "";
    /**
     * fee, total, tax and discount are kept as text; nothing here parses them, so "12.50" set
     * through setFee comes back as the same string and any arithmetic is left to the caller.
     */
    public String fee = "";
    public String total = "";
    public String tax = "";
    public String discount = "";
    public String currency = "";
    public String channel = "";
    public String sourceId = "";
    public String targetId = "";
    public String note = "";
    public String label = "";
    public String category = "";
    public String bankCode = "";
    public String bankName = "";
    /** The member record (member registration and profile). */
    public String firstName = "";
    public String lastName = "";
    public String fullName = "";
    /**
     * icNumber, simSerial and simPuk are plain strings with no format check; any text, including
     * "", is stored as given.
     */
    public String icNumber = "";
    public String idType = "";
    public String referralId = "";
    public String simSerial = "";
    public String simPuk = "";
    public String dateOfBirth = "";
    public String gender = "";
    /**
     * address1 to address3 are separate from the single address field above; setting one set never
     * updates the other.
     */
    public String address1 = "";
    public String address2 = "";
    public String address3 = "";
    public String state = "";
    public String nation = "";
    public String race = "";
    /**
     * icImagePath has only a setter, so it is read back through the public field; signaturePath
     * and icImageData have both accessors.
     */
    public String icImagePath = "";
    public String signaturePath = "";
    /**
     * icImageData is an ordinary string with no length limit here, so whatever is set travels with
     * the object when it is serialized.
     */
    public String icImageData = "";
    /**
     * balance is the one numeric field: a double defaulting to 0.0, so it can never be null, and
     * it is not linked to text fields such as total or fee.
     */
    public double balance = 0.0;


    public String getTransactionRef() {
        return transactionRef;
    }

    /**
     * Stores the value unrounded; a double holds a value such as 0.1 only approximately, so sums
     * built from this field can show small binary errors.
     */
    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setTransactionRef(String transactionRef) {
        this.transactionRef = transactionRef;
    }

    public double getBalance() {
        return balance;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getReference() {
        return reference;
    }

    public void setCustomerPhone(String customerPhone) {
        this.customerPhone = customerPhone;
    }

    public String getFee() {
        return fee;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getTotal() {
        return total;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getTax() {
        return tax;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getCurrency() {
        return currency;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getStatus() {
        return status;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getAddress() {
        return address;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getEmail() {
        return email;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getCity() {
        return city;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMessage() {
        return message;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDiscount() {
        return discount;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getChannel() {
        return channel;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Returns the same country field that setCountry writes, with no conversion, so after
     * setCountry("France") this returns "France".
     */
    public String getCountryCode() {
        return country;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getIcNumber() {
        return icNumber;
    }

    public void setIcNumber(String icNumber) {
        this.icNumber = icNumber;
    }

    public String getIdType() {
        return idType;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }

    public String getReferralId() {
        return referralId;
    }

    public void setReferralId(String referralId) {
        this.referralId = referralId;
    }

    public String getSimSerial() {
        return simSerial;
    }

    public void setSimSerial(String simSerial) {
        this.simSerial = simSerial;
    }

    public String getSimPuk() {
        return simPuk;
    }

    public void setSimPuk(String simPuk) {
        this.simPuk = simPuk;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getAddress3() {
        return address3;
    }

    public void setAddress3(String address3) {
        this.address3 = address3;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getRace() {
        return race;
    }

    public void setRace(String race) {
        this.race = race;
    }

    /**
     * Write-only accessor: no getter pairs with it.
     */
    public void setIcImagePath(String icImagePath) {
        this.icImagePath = icImagePath;
    }

    public String getSignaturePath() {
        return signaturePath;
    }

    public void setSignaturePath(String signaturePath) {
        this.signaturePath = signaturePath;
    }

    public String getIcImageData() {
        return icImageData;
    }

    public void setIcImageData(String icImageData) {
        this.icImageData = icImageData;
    }

}
