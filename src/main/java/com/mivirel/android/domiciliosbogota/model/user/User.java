/*
 * Immutable value holding the signed-in user's id, name, email and authorization token, as
 * SessionInteractor reads them. It does no checks, so the fields may hold the defaults "0" or
 * empty text.
 */
package com.mivirel.android.domiciliosbogota.model.user;

/**
 * The signed-in user, as the chat introduces them.
 */
public class User {
    private final String id;
    private final String name;
    private final String email;
    private final String authorizationToken;

    public User(String id, String name, String email, String authorizationToken) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.authorizationToken = authorizationToken;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getAuthorizationToken() {
        return authorizationToken;
    }
}
