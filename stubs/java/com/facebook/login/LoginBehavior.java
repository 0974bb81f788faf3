package com.facebook.login;

/**
 * Stand-in for the Facebook SDK, written for this project: how a login would be shown. The
 * stand-in login shows nothing, so LoginManager.setLoginBehavior takes it and changes nothing.
 */
public enum LoginBehavior {
    NATIVE_WITH_FALLBACK
}
