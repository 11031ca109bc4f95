package com.albevel.moe.ui;

import com.albevel.moe.ui.base.MoeBaseActivity;

// SKELETON (issue 3): to be written
public class ChatActivity extends MoeBaseActivity {
}
