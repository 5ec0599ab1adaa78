/*
 * Builds a dialog from the values a Builder collected: the constructor inflates the layout, fills
 * or hides the title, message and two buttons, and shows the divider only when both buttons are
 * visible. onStart then sizes the window to a share of the screen width each time the dialog
 * starts. Each button's click handler runs the caller's listener and then always dismisses the
 * dialog.
 */
package pr.platerecognization.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import cn.briritor.pr.platerecognization.R;

/**
 * Prompt with a title, an optional message and up to two buttons, built with {@link Builder}.
 * A button runs its listener and then dismisses the dialog; a button whose text was not set is
 * hidden. Links (ClickableSpan) in the message can be tapped.
 */
public class PromptDialog extends Dialog {

    /**
     * Share of the screen width the dialog takes.
     */
    private static final float WIDTH_RATIO = 0.8f;

    private PromptDialog(Builder builder) {
        super(builder.context, R.style.AppUtilDialog);
        // The content view has to be set before the findViewById calls below, or they would find
        // no views.
        setContentView(R.layout.dialog_prompt);

        TextView tvTitle = (TextView) findViewById(R.id.tvPromptTitle);
        TextView tvMessage = (TextView) findViewById(R.id.tvPromptMessage);
        TextView tvNative = (TextView) findViewById(R.id.tvPromptNative);
        TextView tvPositive = (TextView) findViewById(R.id.tvPromptPositive);
        View vButtonDivider = findViewById(R.id.vPromptButtonDivider);

        // TextUtils.isEmpty is true for both null and "", so a title that was never set hides the
        // title view the same way an empty one does.
        if (TextUtils.isEmpty(builder.title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(builder.title);
        }
        // The message view is only ever switched to VISIBLE here. With no message, it keeps
        // whatever visibility the layout gives it.
        if (!TextUtils.isEmpty(builder.message)) {
            tvMessage.setVisibility(View.VISIBLE);
            tvMessage.setText(builder.message);
            // LinkMovementMethod passes taps on to the ClickableSpans in the text. The transparent
            // highlight keeps a tapped link from being tinted.
            tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
            tvMessage.setHighlightColor(Color.TRANSPARENT);
        }
        boolean hasNative = setUpButton(tvNative, builder.nativeText, builder.nativeListener);
        boolean hasPositive = setUpButton(tvPositive, builder.positiveText, builder.positiveListener);
        // For example, if only setPositive was called, hasNative is false, so the divider is GONE
        // and one button stands alone.
        vButtonDivider.setVisibility(hasNative && hasPositive ? View.VISIBLE : View.GONE);
    }

    /**
     * @return whether the button is shown
     */
    private boolean setUpButton(TextView button, String text, final View.OnClickListener listener) {
        if (TextUtils.isEmpty(text)) {
            button.setVisibility(View.GONE);
            return false;
        }
        button.setText(text);
        // The listener runs before dismiss, and a null listener is skipped. Either way, the button
        // still closes the dialog.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dismiss();
            }
        });
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            // The width is recomputed from the current display metrics at every start. For
            // example, 1080 px × 0.8 = 864 px; the int cast drops any fraction. The height wraps
            // the content.
            window.setLayout((int) (metrics.widthPixels * WIDTH_RATIO), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Each setter overwrites the earlier value and returns the builder for chaining. Nothing is
     * checked until build.
     */
    public static class Builder {
        private final Context context;
        private String title;
        private CharSequence message;
        private String nativeText;
        private View.OnClickListener nativeListener;
        private String positiveText;
        private View.OnClickListener positiveListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * The message may be a Spanned text; its ClickableSpans stay clickable.
         */
        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * The negative (left) button.
         */
        public Builder setNative(String text, View.OnClickListener listener) {
            this.nativeText = text;
            this.nativeListener = listener;
            return this;
        }

        /**
         * The positive (right) button.
         */
        public Builder setPositive(String text, View.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        /**
         * Each call makes a new, unshown dialog from the builder's current values.
         */
        public PromptDialog build() {
            return new PromptDialog(this);
        }
    }
}
