package com.easemob;

/**
 * Stand-in for the chat SDK's error codes that the app reacts to.
 */
public class EMError {
    public static final int INVALID_PASSWORD_USERNAME = -1005;
    public static final int CONNECTION_CONFLICT = -1014;
}
