package com.albevel.moe.ui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.easemob.chat.EMConversation;

import java.util.List;

// SKELETON (issue 7): to be written
public class ChatAllHistoryAdapter extends ArrayAdapter<EMConversation> {

    public ChatAllHistoryAdapter(Context context, int resource, List<EMConversation> objects) {
        super(context, resource, objects);
    }
}
