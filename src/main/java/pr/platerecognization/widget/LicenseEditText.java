/*
 * Text field that records where the selection starts each time it changes, forwards the new range
 * to an optional listener and logs it. Callers read the stored start through getSelectIndex.
 */
package pr.platerecognization.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import com.kingja.mylibrary.util.Trace;

public class LicenseEditText extends AppCompatEditText {

    private OnSelectChangedListener onSelectChangedListener;
    /**
     * Start offset of the latest selection, which is the caret position when nothing is selected;
     * it stays 0 until the first selection change arrives.
     */
    private int mSelectIndex;

    public LicenseEditText(@NonNull Context context) {
        super(context);
    }

    public LicenseEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LicenseEditText(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getSelectIndex() {
        return mSelectIndex;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // The value is stored after the parent call and before the listener check, so
        // getSelectIndex follows the selection even when no listener is set.
        mSelectIndex = selStart;
        if (onSelectChangedListener != null) {
            onSelectChangedListener.onSelectionChanged(selStart, selEnd);
        }
        Trace.d("LicenseEditText", "selStart = " + selStart + ", selEnd = " + selEnd);
    }

    @Override
    public void setSelection(int start, int stop) {
        super.setSelection(start, stop);
        // Only adds a log line after the parent has applied the selection.
        Trace.d("LicenseEditText", "start = " + start + ", stop = " + stop);
    }

    public void setOnSelectChangedListener(OnSelectChangedListener onSelectChangedListener) {
        this.onSelectChangedListener = onSelectChangedListener;
    }

    public interface OnSelectChangedListener {
        void onSelectionChanged(int selStart, int selEnd);
    }
}
