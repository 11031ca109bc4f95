/*
 * A PopupWindow whose grid reads every emoticon row once, at construction, and keeps that list for
 * its lifetime, so rows added to the database later appear only in a new popup. setEditText must
 * be called before showPopupWindow or any tap, since both use the field. showPopupWindow toggles:
 * it hides the soft keyboard and shows the popup at the bottom of the field's root view, or it
 * dismisses the popup. The adapter and the click handler index the same list by grid position.
 */
package cn.hadcn.keyboard;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.hadcn.keyboard.db.EmoticonDBHelper;
import cn.hadcn.keyboard.utils.EmoticonBase;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * The emoticon keyboard as a popup at the bottom of the screen: a grid of the emoticons in the
 * emoticon database (ChatKeyboardLayout.initEmoticonsDB), each its picture or, without one, its
 * tag. A tap types the emoticon's tag at the cursor of the current text field.
 */
public class EmoticonsKeyBoardPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {
    private static final String TAG = "EmoticonsKeyBoardPop";

    /**
     * Used to reach the input method service and to inflate grid cells.
     */
    private final Context mContext;
    /**
     * Loaded once in the constructor, in database row order; a grid position is an index into this
     * list.
     */
    private final List<EmoticonDBHelper.Emoticon> mEmoticons;
    private EditText mEditText;

    public EmoticonsKeyBoardPopWindow(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.emoticons_page, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mContext = context;
        // The helper is closed right after the query, because the returned list does not need the
        // database to stay open.
        EmoticonDBHelper db = new EmoticonDBHelper(context);
        try {
            mEmoticons = db.queryAll();
        } finally {
            db.close();
        }
        setAnimationStyle(R.style.PopupAnimation);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With the background drawable set above, a touch outside the popup closes it.
        setOutsideTouchable(true);
        GridView grid = (GridView) getContentView().findViewById(R.id.emoticon_page_view);
        grid.setAdapter(new EmoticonAdapter());
        grid.setOnItemClickListener(this);
    }

    /**
     * The field that taps type into.
     */
    public void setEditText(EditText editText) {
        mEditText = editText;
    }

    /**
     * Shows the popup in place of the soft keyboard, or closes it when it is showing.
     */
    public void showPopupWindow() {
        if (isShowing()) {
            dismiss();
            return;
        }
        // Hiding the soft keyboard first keeps the two keyboards from showing at once; mEditText
        // must already be set here.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        showAtLocation(mEditText.getRootView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Editable text = mEditText.getText();
        int start = mEditText.getSelectionStart();
        int end = mEditText.getSelectionEnd();
        // A field with no selection reports -1, and the tag is then appended to the end of the
        // text.
        if (start < 0) {
            start = end = text.length();
        }
        // min and max put a selection made backwards in order. For example, selection 5..2
        // replaces characters 2 to 5 with the tag, while an empty selection (start equals end)
        // inserts the tag at the cursor.
        text.replace(Math.min(start, end), Math.max(start, end), mEmoticons.get(position).content);
    }

    private class EmoticonAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mEmoticons.size();
        }

        @Override
        public Object getItem(int position) {
            return mEmoticons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycled cells are reused, so each call sets both views' visibility and the content for
         * this position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.emoticons_item, parent, false);
            }
            EmoticonDBHelper.Emoticon emoticon = mEmoticons.get(position);
            ImageView image = (ImageView) convertView.findViewById(R.id.emoticon_item_image);
            TextView text = (TextView) convertView.findViewById(R.id.emoticon_item_text);
            // A null or empty iconUri marks a text emoticon, which is shown as its tag.
            boolean picture = !TextUtils.isEmpty(emoticon.iconUri);
            image.setVisibility(picture ? View.VISIBLE : View.GONE);
            text.setVisibility(picture ? View.GONE : View.VISIBLE);
            if (picture) {
                // The picture is opened and decoded on every bind, on the calling thread. On an
                // IOException the error is only logged and setImageBitmap is skipped.
                try (InputStream in = EmoticonBase.open(mContext, emoticon.iconUri)) {
                    image.setImageBitmap(BitmapFactory.decodeStream(in));
                } catch (IOException e) {
                    Log.e(TAG, "no picture at " + emoticon.iconUri, e);
                }
            } else {
                text.setText(emoticon.content);
            }
            return convertView;
        }
    }
}
