/*
 * Pairs a room id with the package name it belongs to.
 */
package com.albevel.moe.api.model;

/**
 * The chat room of one game.
 */
public class RoomInfo {
    public String roomid;
    public String packagename;
}
