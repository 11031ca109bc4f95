/*
 * Makes a one-line preview of a chat message, choosing the text by the message type.
 */
package com.albevel.moe.utils;

import android.content.Context;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

public class CommonUtils {

    /**
     * What a message says in one line: the text of a text message, a label for other kinds.
     */
    public static String getMessageDigest(EMMessage message, Context context) {
        // Only TXT messages are cast to TextMessageBody; every other type gets the fixed label
        // below.
        if (message.getType() == EMMessage.Type.TXT) {
            return ((TextMessageBody) message.getBody()).getMessage();
        }
        return "[消息]";
    }
}
