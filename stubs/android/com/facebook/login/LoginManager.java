/* Stand-in for the Facebook SDK (sign-in and app-events service, not rebuilt here). */
package com.facebook.login;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private boolean loggedIn;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
        loggedIn = false;
    }
}
