package com.velretia.sdk.login.data;

/**
 * Names of the single-account entries kept by AccountStore.
 */
public class AccountKeys {
    public static final String LAST_LOGIN = "last_login";
}
