package com.albevel.moe.ui;

import com.albevel.moe.ui.base.MoeBaseActivity;

// SKELETON (issue 4): to be written
public class DownloadManagerActivity extends MoeBaseActivity {
}
