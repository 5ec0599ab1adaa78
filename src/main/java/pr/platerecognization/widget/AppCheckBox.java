/*
 * Custom check box built from an inflated icon and label. Tapping anywhere on the row flips the
 * icon's selected state, which is the only place the checked value is kept, and then reports the
 * new value to an optional listener.
 */
package pr.platerecognization.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.briritor.pr.platerecognization.R;

public class AppCheckBox extends LinearLayout {
    private ImageView ivCheck;
    private TextView tvCheck;
    private OnSelectedListener onSelectedListener;

    public AppCheckBox(Context context) {
        this(context, null);
    }

    public AppCheckBox(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here with a null attribute set and style 0, so the layout is
     * inflated whatever constructor is used.
     */
    public AppCheckBox(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this as root attaches the icon and label as children of this layout.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_check_box, this);
        ivCheck = view.findViewById(R.id.ivCheck);
        tvCheck = view.findViewById(R.id.tvCheck);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is toggled first and read back afterwards, so the listener gets the
                // value after the tap.
                ivCheck.setSelected(!ivCheck.isSelected());
                if (onSelectedListener != null) {
                    onSelectedListener.onSelected(ivCheck.isSelected());
                }
            }
        });
    }

    public boolean isChecked() {
        return ivCheck.isSelected();
    }

    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }

    public interface OnSelectedListener {
        void onSelected(boolean check);
    }
}
