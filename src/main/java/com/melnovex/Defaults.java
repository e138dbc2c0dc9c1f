package com.melnovex;

public class Defaults {

    /** The access token of the member API, "" until RemoteApi.getAccessToken fetches it. */
    public static String accessToken = "";
}
