/*
 * Plain public fields of one listed room; affiliations_count is held as a string.
 */
package com.albevel.moe.api.model;

/**
 * A chat room as "moechat/getRoomAll" lists it: owner is the game's package name.
 */
public class AllRoomInfo {
    public String id;
    public String owner;
    public String affiliations_count;
}
