package com.facebook;

/**
 * Stand-in for the Facebook SDK, written for this project: the error a FacebookCallback hears.
 */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
