package com.melnovex.model;

/**
 * The dealer profile of the signed-in account (UserAccount.profile).
 */
public class DealerPermissions {
}
