/*
 * Emoji edit text that lets a listener claim the Back key before the input method handles it.
 */
package com.belvatro.iot.presenter.modle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.rockerhieu.emojicon.EmojiconEditText;

public class EmojiEdiTextView extends EmojiconEditText {
    private EditTextBackEventListener mListener;



    public EmojiEdiTextView(Context context) {
        super(context);
    }

    public EmojiEdiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiEdiTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    /**
     * onKeyPreIme runs before the soft keyboard handles the key, so returning true on Back release
     * stops the default handling, such as closing the keyboard; with no listener, or one returning
     * false, the event goes to super.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if(mListener!=null&&mListener.onClickBack()){
                return true;
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setEditTextBackListener(EditTextBackEventListener listener){
        mListener=listener;
    }

    /**
     * onClickBack returns true when it has consumed the Back press.
     */
    public interface EditTextBackEventListener{
        boolean onClickBack();
    }
}
