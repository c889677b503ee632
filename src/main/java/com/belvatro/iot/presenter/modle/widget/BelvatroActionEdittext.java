/*
 * Turns an EditText into a field with one right-hand action icon that either clears the text or
 * toggles password visibility. The mode and the always-show flag come from XML attributes in
 * initProperty. init then installs this object as its own touch, focus and text-change listener.
 * Touches on the icon change isChecked, and onCreateDrawableState turns the mode and isChecked
 * into extra drawable states that drawableStateChanged passes to the icon. Listeners set from
 * outside are kept in fields and called after the widget's own handling.
 */
package com.belvatro.iot.presenter.modle.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.belvatro.iot.R;

public class BelvatroActionEdittext extends EditText
        implements View.OnTouchListener, View.OnFocusChangeListener, TextWatcherAdapter.TextWatcherListener {
    /**
     * isChecked means "password shown" in password mode and "field has text" in clear mode.
     * isKeepVisible keeps the icon on screen whatever the focus or text.
     */
    boolean isPSWenable = false, isChecked = false, isKeepVisible = false;

    private Drawable actionDrawable; // 控制按钮图片

    /**
     * The overridden setters store outside listeners here instead of registering them, so this
     * class stays the registered listener and forwards each event.
     */
    private OnTouchListener touchListener; // 手动设置的监听器

    private OnFocusChangeListener focusChangeListener; // 手动设置的焦点监听器

    public BelvatroActionEdittext(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initProperty(context, attrs);
        init();
    }

    public BelvatroActionEdittext(Context context, AttributeSet attrs) {
        super(context, attrs);
        initProperty(context, attrs);
        init();
    }

    public BelvatroActionEdittext(Context context) {
        super(context);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BelvatroActionEdittext(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initProperty(context, attrs);
        init();
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        touchListener = l;
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener f) {
        focusChangeListener = f;
    }

    public boolean isPsw() {
        return isPSWenable;
    }

    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = false;
        // With the action disabled, touches go straight to the outside listener, or are not
        // consumed if there is none.
        if (!isEnable) return touchListener != null ? touchListener.onTouch(v, event) : result;
        // Index 2 is the right drawable, which setClearIconVisible sets to null while the icon is
        // hidden, so a hidden icon cannot be tapped.
        if (getCompoundDrawables()[2] != null) {
            // The hit zone is the icon's intrinsic width left of the right padding. For example,
            // width 600, paddingRight 20 and a 48-pixel icon accept x greater than 532.
            boolean tappedX = event.getX() > (getWidth() - getPaddingRight() - actionDrawable.getIntrinsicWidth());
            if (tappedX) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (isPsw()) {
                        isChecked = !isChecked;
                        // The password toggle flips between a visible and a hidden password text
                        // input depending on isChecked.
                        setInputType(isChecked
                                ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    } else {
                        // In clear mode, emptying the text triggers onTextChanged, and the
                        // Listener, if set, is told afterwards.
                        setText("");
                        if (listener != null) {
                            listener.didClearText();
                        }
                        isChecked = false;
                    }

                    // Rebuilds the drawable state so the icon shows the new isChecked state.
                    refreshDrawableState();
                }
                // Every event in the icon zone is consumed, including ACTION_DOWN, which is what
                // lets the matching ACTION_UP reach this listener.
                return true;
            }
        }
        if (touchListener != null) {
            return touchListener.onTouch(v, event);
        } else {
            return false;
        }
    }

    /**
     * Callback fired after a tap on the icon has emptied the field in clear mode.
     */
    public interface Listener {
        public void didClearText();
    }

    private Listener listener;

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // On gaining focus the icon shows only if there is text (or isKeepVisible holds). On
        // losing focus it hides unless isKeepVisible holds.
        if (hasFocus) {
            setClearIconVisible(!TextUtils.isEmpty(getText()));
        } else {
            setClearIconVisible(false);
        }
        if (focusChangeListener != null) {
            focusChangeListener.onFocusChange(v, hasFocus);
        }
    }

    private void init() {
        // Uses the drawableRight from XML if one is set, otherwise a default image.
        actionDrawable = getCompoundDrawables()[2];
        if (actionDrawable == null) {
            actionDrawable = getResources().getDrawable(R.drawable.edit_psw);
        }
        // Bounds must be set here because setCompoundDrawables uses the drawable's existing bounds
        // instead of sizing it itself.
        actionDrawable.setBounds(0, 0, actionDrawable.getIntrinsicWidth(), actionDrawable.getIntrinsicHeight());
        setClearIconVisible(false);
        // Calls super directly because this class's own setters only store outside listeners.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(new TextWatcherAdapter(this, this));
    }

    protected void setClearIconVisible(boolean visible) {
        // isKeepVisible overrides a request to hide. The drawables are only replaced when
        // visibility actually changes.
        boolean shouldShow = isKeepVisible() || visible;
        boolean wasVisible = (getCompoundDrawables()[2] != null);
        if (shouldShow != wasVisible) {
            Drawable drawable = shouldShow ? actionDrawable : null;
            setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], drawable, getCompoundDrawables()[3]);
        }
    }

    private boolean isKeepVisible() {
        return isKeepVisible;
    }

    /**
     * While the EditText super constructor runs, field initialisers have not yet run, so this
     * reads false then and onCreateDrawableState takes the plain branch.
     */
    private boolean isEnable = true;

    protected void initProperty(Context context, AttributeSet attrs) {
        TypedArray ta = getResources().obtainAttributes(attrs, R.styleable.ulinkeditaction);
        // With ulinkmode absent, the default 0x3c equals 60, which disables the action. Modes other
        // than 60, 10 and 18 leave password mode off.
        int mode = ta.getInt(R.styleable.ulinkeditaction_ulinkmode, 0x3c);
        isKeepVisible = ta.getBoolean(R.styleable.ulinkeditaction_alwaysShow, false);
        ta.recycle();
        // The one-argument constructor skips this method, so that case keeps enabled clear mode
        // with isKeepVisible off.
        isEnable = true;
        if (mode == 60) {
            isEnable = false;
        } else if (mode == 10) {
            isPSWenable = true;
        } else if (mode == 18) {
            isPSWenable = false;
        }

        if (isEnable) {
            if (isPsw()) {
                isChecked = false;
            } else {
                // In clear mode the initial state follows whether the inflated text is non-empty.
                isChecked = !TextUtils.isEmpty(getText().toString());
            }
        }
    }

    public void setPswEnable(boolean isenable) {
        isPSWenable = isenable;
        // Only the drawable state is rebuilt. isChecked and the input type are left as they are.
        refreshDrawableState();

    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Copies the view's current states onto the icon, so a stateful icon can pick its image
        // from the psw and cleanup attributes.
        if (isEnable && (actionDrawable != null && actionDrawable.isStateful())) {
            final int[] state = getDrawableState();
            actionDrawable.setState(state);
        }
    }

    /**
     * Each pair gives the sign of the psw and cleanup attributes merged into the drawable state,
     * as chosen in onCreateDrawableState.
     */
    int[] EDIT_ACTION_PSW = { -R.attr.psw, -R.attr.cleanup };

    int[] EDIT_ACTION_TEXT = { R.attr.psw, -R.attr.cleanup };
    int[] EDIT_ACTION_DEL = { -R.attr.psw, R.attr.cleanup };
    int[] EDIT_ACTION_NONE = { };

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        int[] drawableState ;
        if (!isEnable) {
            drawableState = super.onCreateDrawableState(extraSpace);
        } else {
            // Two extra slots are reserved for the psw and cleanup entries. The empty set merges
            // nothing and leaves them unused.
            drawableState = super.onCreateDrawableState(extraSpace + 2);
            try {
                if (isPsw()) {
                    // Password mode gives psw-positive when the password is shown and both
                    // negative when it is hidden. Clear mode with text gives cleanup-positive.
                    if (isChecked()) {
                        mergeDrawableStates(drawableState, EDIT_ACTION_TEXT);
                    } else {
                        mergeDrawableStates(drawableState, EDIT_ACTION_PSW);
                    }
                } else {
                    if (isChecked()) {
                        mergeDrawableStates(drawableState, EDIT_ACTION_DEL);
                    } else {
                        mergeDrawableStates(drawableState, EDIT_ACTION_NONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return drawableState;
    }

    @Override
    public void onTextChanged(EditText view, String text) {
        // Runs only for the focused field, so text set in code while unfocused leaves the icon and
        // state untouched.
        if (isFocused()) {
            setClearIconVisible(!TextUtils.isEmpty(text));
            // In password mode isChecked is the visibility toggle, so text edits must not change
            // it.
            if (!isPSWenable) {
                isChecked = !TextUtils.isEmpty(text);
                refreshDrawableState();
            }
        }
    }
}
