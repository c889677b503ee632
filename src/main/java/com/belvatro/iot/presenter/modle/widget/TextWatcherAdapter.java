/*
 * Turns an EditText's three TextWatcher callbacks into one listener call per edit, passing the
 * view given at construction along with the full current text.
 */
package com.belvatro.iot.presenter.modle.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Forwards only onTextChanged, with the whole new text as a String and the watched view.
 */
public class TextWatcherAdapter implements TextWatcher {

    public interface TextWatcherListener {
        void onTextChanged(EditText view, String text);
    }

    private final EditText view;
    private final TextWatcherListener listener;

    /**
     * The constructor does not register this watcher, so the caller must add it to the EditText;
     * the stored view is only passed back to the listener.
     */
    public TextWatcherAdapter(EditText view, TextWatcherListener listener) {
        this.view = view;
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // With a null listener, edits are ignored.
        if (listener != null) {
            // s holds the whole current text, so start, before and count are dropped.
            listener.onTextChanged(view, s.toString());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
