/*
 * Shrinks a TextView's text, one pixel at a time, until the whole string measured on a single line
 * fits the width inside the compound padding, stopping at a 10sp floor. The size from the layout
 * is read once in the constructor and kept as the ceiling. Each resize starts again from that
 * ceiling, so text that gets shorter grows back. A resize runs whenever the text changes or the
 * view's width changes.
 */
package abs.ra.customviews;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text size, from the size set in the layout down to a minimum, until
 * the text fits the view's width.
 */
public class AutoResizeTextView extends TextView {

    /**
     * The floor in sp; resizeText converts it to pixels with the display metrics on each pass, so
     * it scales with the user's font setting.
     */
    private static final float MIN_TEXT_SIZE_SP = 10;

    /**
     * The ceiling in pixels, because getTextSize reports pixels; it stays 0 until the
     * constructor's last line runs.
     */
    private float maxTextSize;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        // Passes textViewStyle, so the theme's default TextView style applies just as for a plain
        // TextView.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxTextSize = getTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Before the first layout getWidth is 0, so this call returns early and onSizeChanged does
        // the first real fit.
        resizeText(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A change of height alone cannot change whether the text fits, so it is skipped.
        if (w != oldw) {
            resizeText(w);
        }
    }

    private void resizeText(int width) {
        int available = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // The TextView constructor sets the text before maxTextSize is known and before any layout.
        if (available <= 0 || maxTextSize <= 0) {
            return;
        }
        float minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics());
        String text = getText().toString();
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        paint.setTextSize(size);
        // With a 40px ceiling, a 30px floor and text measuring 500px at 40px in 400px of room, the
        // size steps 40, 39, 38 and so on until the text fits or 30 is reached.
        while (size > minTextSize && paint.measureText(text) > available) {
            // Math.max lands exactly on a fractional floor, for example 26.25px, instead of
            // stepping past it.
            size = Math.max(minTextSize, size - 1);
            paint.setTextSize(size);
        }
        // Sets the size in pixels, the same unit as size, and skips the call when nothing changed.
        if (size != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
