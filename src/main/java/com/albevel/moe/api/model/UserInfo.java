/*
 * Plain public fields with a single getter. Values such as moecoin, moepoint and checkinday stay
 * strings, while msgcount and isquick are ints. Being Serializable, the whole object, with every
 * field, travels as an extra between screens.
 */
package com.albevel.moe.api.model;

import java.io.Serializable;

/**
 * A user as the server sends it. Stored as JSON by LoginManager and handed between screens as a
 * Serializable extra.
 */
public class UserInfo implements Serializable {
    public String userid;
    public String nickname;
    public String headurl;
    /**
     * Section letter of the friends list (pinyin initial of the nickname), or a label.
     */
    public String head;
    public boolean isFriend;
    /**
     * "0" while no phone is bound.
     */
    public String phonenum;
    public String ticket;
    /**
     * 1 for an account made from the device id only.
     */
    public int isquick;
    public String signature;
    public String moecoin;
    public String moepoint;
    public int msgcount;
    public String gender;
    public String logintime;
    public String lastmsgtime;
    public String checkinday;
    public String bornday;
    public String feeltitle;
    public String deviceid;
    /**
     * Password of the user's chat account.
     */
    public String hxpwd;

    /**
     * The only accessor in the class; every other field is read directly.
     */
    public String getHxpwd() {
        return hxpwd;
    }
}
