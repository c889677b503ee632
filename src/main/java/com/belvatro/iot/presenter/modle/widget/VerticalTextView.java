package com.belvatro.iot.presenter.modle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that shows its text top-to-bottom in one column: every character is put on its own
 * line when the text is set. Styling spans are dropped, and getText returns the text with the
 * line breaks. Multi-line wrapping must stay on (setSingleLine(false)).
 */
public class VerticalTextView extends TextView {

    public VerticalTextView(Context context) {
        super(context);
    }

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(toColumn(text), type);
    }

    /**
     * "abc" gives "a\nb\nc". A surrogate pair stays together; null or empty text is kept as is.
     */
    static CharSequence toColumn(CharSequence text) {
        if (text == null || text.length() < 2) {
            return text;
        }
        String source = text.toString();
        StringBuilder sb = new StringBuilder(source.length() * 2);
        int index = 0;
        while (index < source.length()) {
            int codePoint = source.codePointAt(index);
            if (sb.length() > 0 && codePoint != '\n' && sb.charAt(sb.length() - 1) != '\n') {
                sb.append('\n');
            }
            sb.appendCodePoint(codePoint);
            index += Character.charCount(codePoint);
        }
        return sb.toString();
    }
}
