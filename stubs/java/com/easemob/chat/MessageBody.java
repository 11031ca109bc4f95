package com.easemob.chat;

/**
 * Stand-in for the chat SDK's message body.
 */
public abstract class MessageBody {
}
