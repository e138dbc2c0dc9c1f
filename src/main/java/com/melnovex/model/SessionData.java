package com.melnovex.model;

/**
 * Plain holder with public fields and no defaults, so every field starts as null.
 */
public class SessionData {

    public String agentId;
    public String memberId;
    public String sessionToken;
}
