package com.easemob.chat;

/**
 * Stand-in for the chat SDK's command body: an action name, the data goes in attributes.
 */
public class CmdMessageBody extends MessageBody {

    public String action;

    public CmdMessageBody(String action) {
        this.action = action;
    }
}
