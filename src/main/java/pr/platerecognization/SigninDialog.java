/*
 * Builds the content in the constructor, with the current time shown as "yyyy-MM-dd HH:mm", and
 * sizes the window in onStart.
 */
package pr.platerecognization;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import cn.briritor.pr.platerecognization.R;

import com.kingja.mylibrary.util.DateUtil;

import java.util.Date;

/**
 * Tells the attendant the sign-in worked, with the time it was made. The close button dismisses
 * it.
 */
public class SigninDialog extends Dialog {

    /**
     * Share of the display width the dialog takes: a 1080 px wide screen gives (int) (1080 * 0.75)
     * = 810 px.
     */
    private static final float WIDTH_RATIO = 0.75f;

    public SigninDialog(Context context) {
        super(context, R.style.AppUtilDialog);
        setContentView(R.layout.dialog_signin);
        TextView tvTime = (TextView) findViewById(R.id.tvSigninTime);
        // The time is read once, when the dialog is built, so showing the same dialog again keeps
        // that time.
        String time = DateUtil.parseDateToStr(new Date(), "yyyy-MM-dd HH:mm");
        tvTime.setText(context.getString(R.string.signin_dialog_time, time));
        findViewById(R.id.tvSigninClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            // The height wraps the content.
            window.setLayout((int) (metrics.widthPixels * WIDTH_RATIO), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
