/*
 * Builds a User from the "settings" preferences, reading them afresh on each call. A missing id
 * defaults to "0", and a missing name, email or token to empty text.
 */
package com.mivirel.android.domiciliosbogota.domain.session;

import android.content.SharedPreferences;

import com.mivirel.android.domiciliosbogota.model.user.User;

/**
 * The session: the user the app's preferences hold.
 */
public class SessionInteractor {
    private final SharedPreferences preferences;

    public SessionInteractor(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public User getUser() {
        return new User(preferences.getString("User", "0"), preferences.getString("nombre", ""),
                preferences.getString("email", ""), preferences.getString("authorization_token", ""));
    }
}
