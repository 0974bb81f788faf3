package com.facebook;

/**
 * Stand-in for the Facebook SDK, written for this project: how a login reports back.
 */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
