/*
 * Hosts one FloatChatView in the container under a back header and picks a single chat or a room
 * from the launching intent's extras, with the header title set to match.
 */
package com.albevel.moe.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.albevel.moe.api.model.UserInfo;
import com.albevel.moe.db.dao.UserDao;
import com.albevel.moe.floatwindow.FloatChatView;
import com.albevel.moe.ui.base.MoeBaseActivity;
import com.ralmevan.albevel.R;

/**
 * One chat outside the float window: with the extra "userId" a single chat with that user, else
 * the room of the extras "chatType" (3) and "groupId".
 */
public class ChatActivity extends MoeBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        initSystemBar(findViewById(R.id.ll_root));
        findViewById(R.id.header_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView titleTv = (TextView) findViewById(R.id.header_title_text);
        FloatChatView chatView;
        // When userId is present it wins, and any chatType or groupId extras are ignored.
        String userId = getIntent().getStringExtra("userId");
        if (userId != null) {
            UserInfo user = new UserDao(this).queryUserInfo(userId);
            // A user missing from the local database still gets a chat: a bare UserInfo whose
            // nickname is the id itself, so the title shows the raw id instead of staying blank.
            if (user == null) {
                user = new UserInfo();
                user.userid = userId;
                user.nickname = userId;
            }
            chatView = new FloatChatView(this, user, null);
            titleTv.setText(user.nickname);
        } else {
            // Without a chatType extra the room type is used, and groupId is null when that extra
            // is absent.
            chatView = new FloatChatView(this, getIntent().getIntExtra("chatType", FloatChatView.CHAT_ROOM),
                    getIntent().getStringExtra("groupId"), null);
            titleTv.setText(R.string.chat_room);
        }
        ((FrameLayout) findViewById(R.id.fl_container)).addView(chatView);
    }
}
