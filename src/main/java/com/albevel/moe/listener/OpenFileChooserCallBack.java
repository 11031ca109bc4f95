/*
 * Callback that passes a file chooser's upload ValueCallback<Uri> and the acctpType string to its
 * implementer.
 */
package com.albevel.moe.listener;

import android.net.Uri;
import android.webkit.ValueCallback;

public interface OpenFileChooserCallBack {
    void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acctpType);
}
