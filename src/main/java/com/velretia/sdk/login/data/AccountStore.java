/*
 * Keeps a JSON array of accounts under one preferences key, and single accounts as JSON objects
 * under keys of their own, all in one private preferences file. save reads the whole list through
 * getAccounts and drops any entry that find matches by username, ignoring case. It then puts the
 * new account at the front and writes the whole list back, so the list holds at most one entry per
 * username. Writes use apply, which updates the in-memory preferences at once and writes to disk
 * in the background.
 */
package com.velretia.sdk.login.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.velretia.sdk.SdkConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Saved accounts, newest first, and named entries such as the last login, in the
 * SdkConstants.userSpFile preferences so they outlive the process.
 */
public class AccountStore {
    private static final String ACCOUNTS_KEY = "accounts";
    private final SharedPreferences preferences;

    public AccountStore(Context context) {
        preferences = context.getSharedPreferences(SdkConstants.userSpFile, Context.MODE_PRIVATE);
    }

    /**
     * Puts the account first in the saved list, replacing one with the same username.
     */
    public void save(Account account) {
        ArrayList<Account> accounts = getAccounts();
        Account old = find(accounts, account.username);
        if (old != null) {
            // old came out of this same list, so remove finds that very object. For example,
            // saving "Tom" when "tom" is saved drops "tom" and puts "Tom" at index 0.
            accounts.remove(old);
        }
        accounts.add(0, account);
        JSONArray array = new JSONArray();
        for (Account each : accounts) {
            array.put(toJson(each));
        }
        preferences.edit().putString(ACCOUNTS_KEY, array.toString()).apply();
    }

    public ArrayList<Account> getAccounts() {
        ArrayList<Account> accounts = new ArrayList<Account>();
        try {
            // The "[]" default gives an empty list before anything was saved; on malformed JSON
            // the catch returns whatever was parsed so far.
            JSONArray array = new JSONArray(preferences.getString(ACCOUNTS_KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                accounts.add(fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return accounts;
    }

    public Account get(String key) {
        try {
            String json = preferences.getString(key, null);
            // An entry that is missing or cannot be parsed gives null.
            return json == null ? null : fromJson(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * A null account removes the entry.
     */
    public void set(Account account, String key) {
        preferences.edit().putString(key, account == null ? null : toJson(account).toString()).apply();
    }

    public static Account find(List<Account> accounts, String username) {
        if (accounts != null) {
            for (Account account : accounts) {
                // A null username argument matches nothing, because equalsIgnoreCase(null) is
                // false.
                if (account.username != null && account.username.equalsIgnoreCase(username)) {
                    return account;
                }
            }
        }
        return null;
    }

    private static JSONObject toJson(Account account) {
        JSONObject object = new JSONObject();
        try {
            // org.json's put drops a key whose value is null, so a null field is not stored at
            // all.
            object.put("id", account.id).put("username", account.username).put("token", account.token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    private static Account fromJson(JSONObject object) {
        // optString fills in keys that are missing, so a field that was null when saved comes back
        // as an empty string rather than null.
        return new Account(object.optString("id"), object.optString("username"), object.optString("token"));
    }
}
