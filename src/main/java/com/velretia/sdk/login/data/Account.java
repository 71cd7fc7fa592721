package com.velretia.sdk.login.data;

/**
 * A user who logged in: the server's uid, the username and the session token.
 */
public class Account {
    public String id;
    public String username;
    public String token;

    public Account(String id, String username, String token) {
        this.id = id;
        this.username = username;
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
