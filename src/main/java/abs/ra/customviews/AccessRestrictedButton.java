/*
 * A Button subclass whose three constructors only pass their arguments to Button, so it inflates
 * from layouts and behaves exactly like a plain Button.
 */
package abs.ra.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** The screens' action button. */
public class AccessRestrictedButton extends Button {

    public AccessRestrictedButton(Context context) {
        super(context);
    }

    public AccessRestrictedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccessRestrictedButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
