package com.melnovex.model;

import com.b.a.a.q;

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

    public DealerPermissions profile = null;

    /**
     * The check is exact and case-sensitive on "dealer"; any other value, including null, counts
     * as an agent.
     */
    public boolean isDealer() {
        return accountType != null && accountType.equals("dealer");
    }


    /**
     * Picks dealerId for dealers, otherwise agentId, both defaulting to "".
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
     * Sends a single parameter, dealer_id or agent_id, chosen by the same rule as isDealer().
     */
    public q toQueryParams() {

        String name = "agent_id";
        String value = agentId;

        if (accountType != null && accountType.equals("dealer")) {
            name = "dealer_id";
            value = dealerId;
        }

        q params = new q();
        params.a(name, value);
        return params;
    }
}
