/*
 * An EditText with the two constructors needed to create it in code and from layout XML; it adds
 * no behaviour.
 */
package cn.hadcn.keyboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The keyboard's text field, into which emoticon tags are typed.
 */
public class HadEditText extends EditText {

    public HadEditText(Context context) {
        super(context);
    }

    public HadEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
