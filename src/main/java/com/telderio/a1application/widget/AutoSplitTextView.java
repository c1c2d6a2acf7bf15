/*
 * Breaks its text into lines itself after each layout, measuring character by character against
 * the content width so that every line fills to the edge. The text a caller sets is kept in
 * rawText. The broken version is set back through setText with the splitting flag raised, so it
 * never replaces rawText, and each later layout re-splits from the original.
 */
package com.telderio.a1application.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 按控件宽度逐字断行的 TextView，每行排满后再换行（避免中英文混排时整词换行留下空白）
 */
public class AutoSplitTextView extends TextView {

    // 不设初始值：TextView 的构造方法会先调用 setText
    private CharSequence rawText;
    /**
     * True only while onLayout sets the split text, telling setText not to store it as new raw
     * text.
     */
    private boolean splitting;

    public AutoSplitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!splitting) {
            rawText = text;
        }
        super.setText(text, type);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        String splitText = autoSplitText();
        // The text is set only when the result differs. Otherwise the relayout that setText causes
        // would set it again without end; on the second pass the text matches and nothing happens.
        if (splitText != null && !splitText.contentEquals(getText())) {
            splitting = true;
            setText(splitText);
            splitting = false;
        }
    }

    private String autoSplitText() {
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        // Returns null before the view has a width, or when padding leaves no room, and the text
        // then stays as set.
        if (rawText == null || available <= 0) {
            return null;
        }
        Paint paint = getPaint();
        // The -1 limit keeps trailing empty strings, so blank lines and a final newline survive
        // the split.
        String[] rawLines = rawText.toString().replace("\r", "").split("\n", -1);
        StringBuilder sb = new StringBuilder();
        for (int n = 0; n < rawLines.length; n++) {
            String line = rawLines[n];
            // A raw line that fits is copied whole; only an overflowing line is broken character
            // by character.
            if (paint.measureText(line) <= available) {
                sb.append(line);
            } else {
                float lineWidth = 0;
                for (int i = 0; i < line.length(); i++) {
                    char c = line.charAt(i);
                    float charWidth = paint.measureText(String.valueOf(c));
                    // The lineWidth > 0 test puts at least one character on each line, so a
                    // character wider than the space still gets a line of its own. With width 100
                    // and characters 30 wide, the fourth would reach 120, so a newline goes before
                    // it.
                    if (lineWidth + charWidth > available && lineWidth > 0) {
                        sb.append('\n');
                        lineWidth = 0;
                    }
                    sb.append(c);
                    lineWidth += charWidth;
                }
            }
            // Restores the newline between raw lines but adds none after the last one.
            if (n < rawLines.length - 1) {
                sb.append('\n');
            }
        }
        return sb.toString();
    }
}
