package cn.ralsavik.keyboard;

import android.content.Context;
import android.widget.EditText;

// SKELETON (issue 5): to be written
public class EmoticonsKeyBoardPopWindow {
    public EmoticonsKeyBoardPopWindow(Context context) {
    }

    public void setEditText(EditText editText) {
    }

    public void showPopupWindow() {
    }
}
