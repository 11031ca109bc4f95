/*
 * Extra sender details for a message: user ID, nickname, head URL and color.
 */
package com.albevel.moe.data;

public class MessageExt {

    public String userid;
    public String nickname;
    public String headurl;
    public String color;
}
