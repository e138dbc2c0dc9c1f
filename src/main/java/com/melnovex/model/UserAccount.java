/*
 * Account profile of public string fields whose accountType decides between the dealer and agent
 * identity, both for the value returned by getDisplayId and for the request parameter built by
 * toQueryParams.
 */
package com.melnovex.model;

import com.loopj.android.http.RequestParams;

public class UserAccount {

    public String name;
    public String email;
    public String mobile;
    public String address;
    public String city;
    public String postcode;
    public String state;
    public String country;
    public String bank;
    public String branch;
    public String accountNo;
    public String holder;
    public String remark;
    public String accountType = "";
    public String status;
    public String createdAt;
    public String updatedAt;
    public String language = "";
    public String sessionId = "";
    public String secret = "";
    public String extraA = "";
    public String extraB = "";
    public String dealerId = "";
    public String agentId = "";
    public String username = "";
    public String memberRanking = "";

    public DealerPermissions profile = null;

    /**
     * Exact, case-sensitive match: "dealer" is a dealer, while "Dealer" or a null accountType
     * counts as agent.
     */
    public boolean isDealer() {
        return accountType != null && accountType.equals("dealer");
    }


    /**
     * The sign-in id, sent as "username".
     */
    public String getUsername() {
        return username;
    }

    /**
     * Returns dealerId for a dealer and agentId otherwise; either may be "" since both default to
     * empty.
     */
    public String getDisplayId() {

        String value = "";
        if (isDealer()) {
            value = dealerId;
        } else {
            value = agentId;
        }
        return value;
    }

    /**
     * Builds a one-entry parameter set: accountType "dealer" gives dealer_id=dealerId, any other
     * value gives agent_id=agentId, repeating the isDealer test inline.
     */
    public RequestParams toQueryParams() {

        String name = "agent_id";
        String value = agentId;

        if (accountType != null && accountType.equals("dealer")) {
            name = "dealer_id";
            value = dealerId;
        }

        RequestParams params = new RequestParams();
        params.put(name, value);
        return params;
    }
}
