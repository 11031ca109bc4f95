package com.easemob;

/**
 * Stand-in for the chat SDK's connection listener.
 */
public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int error);
}
