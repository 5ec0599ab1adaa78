/*
 * Plain LinearLayout subclass with no added behaviour. Its three constructors pass straight to the
 * parent, so it can be inflated from XML or built in code.
 */
package pr.platerecognization.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class AppLinearLayout extends LinearLayout {
    public AppLinearLayout(Context context) {
        super(context);
    }

    public AppLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AppLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


}
