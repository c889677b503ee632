/*
 * Extends the comment editor with generated view binding and two ways of showing it: as a dialog
 * pinned to the bottom of the screen or as a plain fragment view. onCreate installs this
 * instance's notifier, registers the fragment as its listener and fetches the input manager. Once
 * the layout exists, onViewCreated fires the notifier, and onViewChanged binds the text field,
 * emoji toggle, send button and container, wires their listeners and loads the emoji panel.
 * contentView_ holds the layout from onCreateDialog or onCreateView until onDestroyView clears it;
 * the builder creates instances with their arguments set.
 */
package com.belvatro.iot.presenter.page;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.belvatro.iot.R;
import com.belvatro.iot.presenter.modle.widget.EmojiEdiTextView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class CommentEditDialogFragment extends CommentEditFragment
        implements HasViews, OnViewChangedListener {

    private View contentView_;

    /**
     * Per-instance notifier; the listeners registered while it is the current static notifier are
     * the ones called from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in init_ goes to whichever notifier is current, so this one is installed
        // first and the previous one restored afterwards, keeping other fragments' registrations
        // apart.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Views resolve only through contentView_, so lookups return null before the layout is
        // inflated (onCreateDialog or onCreateView) and after onDestroyView.
        return (contentView_ == null)? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // In dialog mode the layout is put on the dialog in onCreateDialog, and that same view is
        // the fragment view, so the views bind in onViewCreated.
        if (getShowsDialog()) {
            return contentView_;
        }
        // The superclass may supply its own view; the layout is inflated here only when it returns
        // null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.umeng_comm_comment_layout, container, false);
        }
        return contentView_;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dlg;
        // The custom theme wraps the activity context only for building this dialog.
        AlertDialog.Builder adb = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
        // Inflated without a parent because the dialog owns it; contentView_ is set here since
        // onCreateView returns this same view in dialog mode.
        contentView_ = LayoutInflater.from(getContext()).inflate(R.layout.umeng_comm_comment_layout, null, false);
        adb.setView(contentView_);
        dlg = adb.create();
        Window window = dlg.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Gravity pins the dialog to the bottom, and clearing FLAG_DIM_BEHIND leaves the screen
        // behind it undimmed.
        wlp.gravity = Gravity.BOTTOM;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        return dlg;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super so that view lookups stop resolving into a layout that is being
        // torn down.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Reads getActivity, so it relies on the fragment being attached, which holds by the time
        // onCreate runs.
        this.mInputMgr = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged through the notifier filled in init_, so binding happens each time a
        // view is created.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CommentEditDialogFragment.FragmentBuilder_ builder() {
        return new CommentEditDialogFragment.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup may return null when an id is missing from the layout, so listeners below
        // are attached only to views that were found.
        emojiEdiText = (EmojiEdiTextView) hasViews.internalFindViewById(R.id.umeng_comm_comment_edittext);
        ctEmoji = (CheckedTextView) hasViews.internalFindViewById(R.id.umeng_comm_emoji);
        tvSend = (TextView) hasViews.internalFindViewById(R.id.umeng_comm_comment_send_button);
        llcontainer= hasViews.internalFindViewById(R.id.llcontainer);
        if (tvSend != null) {
            tvSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submit();
                }
            });
        }
        if (emojiEdiText != null) {
            emojiEdiText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onEditText();
                }
            });
            emojiEdiText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    change(view, hasFocus);
                }
            });
        }
        if (ctEmoji != null) {
            ctEmoji.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onImageClick();
                }
            });
        }
        // loadEmojiFragment then uses the bound views without null checks, so the layout has to
        // contain all of them.
        loadEmojiFragment();
    }

    /**
     * Builds CommentEditDialogFragment instances with the collected arguments; build returns the
     * base type so callers use the editor's methods.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<CommentEditDialogFragment.FragmentBuilder_, CommentEditFragment> {

        @Override
        public CommentEditFragment build() {
            CommentEditDialogFragment fragment_ = new CommentEditDialogFragment();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
