package pr.platerecognization.util;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import cn.briritor.pr.platerecognization.R;

/**
 * Licence-plate keyboard shown at the bottom of an activity in place of the system keyboard.
 * <p>
 * It has two pages: the province abbreviations (res/xml/keyboard_province.xml) and the digits and
 * letters (res/xml/keyboard_letters.xml). Typing a province moves on to the letters; each page has
 * a delete key and a key switching to the other page. Keys write into the EditText at its cursor,
 * replacing any selected text. A touch anywhere outside the keyboard closes it and still reaches
 * the view underneath.
 */
public class KeyboardUtil {

    private final Activity mActivity;
    private final EditText mEditText;
    private final Keyboard mProvinceKeyboard;
    private final Keyboard mLettersKeyboard;
    private final KeyboardView mKeyboardView;
    /**
     * Full-screen layer over the activity's content holding the keyboard at its bottom. It never
     * consumes touches itself, so touches outside the keyboard fall through to the screen.
     */
    private final FrameLayout mKeyboardLayer;

    private final KeyboardView.OnKeyboardActionListener mActionListener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void onPress(int primaryCode) {
        }

        @Override
        public void onRelease(int primaryCode) {
        }

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            if (primaryCode == Keyboard.KEYCODE_DELETE) {
                deleteAtCursor();
                if (mEditText.getText().length() == 0) {
                    switchKeyboard(mProvinceKeyboard);
                }
            } else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {
                switchKeyboard(mKeyboardView.getKeyboard() == mProvinceKeyboard ? mLettersKeyboard : mProvinceKeyboard);
            } else if (primaryCode > 0) {
                insertAtCursor(new String(Character.toChars(primaryCode)));
                if (mKeyboardView.getKeyboard() == mProvinceKeyboard) {
                    switchKeyboard(mLettersKeyboard);
                }
            }
        }

        @Override
        public void onText(CharSequence text) {
            insertAtCursor(text);
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeUp() {
        }
    };

    /**
     * Builds the keyboard and adds it, hidden, at the bottom of the activity's content view
     * (android.R.id.content).
     */
    public KeyboardUtil(Activity activity, EditText editText) {
        mActivity = activity;
        mEditText = editText;
        mProvinceKeyboard = new Keyboard(activity, R.xml.keyboard_province);
        mLettersKeyboard = new Keyboard(activity, R.xml.keyboard_letters);

        mKeyboardView = new KeyboardView(activity, null);
        mKeyboardView.setKeyboard(editText.getText().length() == 0 ? mProvinceKeyboard : mLettersKeyboard);
        mKeyboardView.setPreviewEnabled(false);
        mKeyboardView.setOnKeyboardActionListener(mActionListener);

        mKeyboardLayer = new FrameLayout(activity);
        mKeyboardLayer.addView(mKeyboardView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        mKeyboardLayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only touches the keyboard did not take arrive here. Returning false lets the
                // views below handle them as usual.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideKeyboard();
                }
                return false;
            }
        });
        mKeyboardLayer.setVisibility(View.GONE);

        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(mKeyboardLayer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Keeps the system keyboard away from the EditText: it no longer opens on focus, and is closed
     * if it is open.
     */
    public void hideSoftInputMethod() {
        // Only the state bits change; the window's adjust mode stays as declared.
        int mode = mActivity.getWindow().getAttributes().softInputMode;
        mode = (mode & ~WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE)
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;
        mActivity.getWindow().setSoftInputMode(mode);
        mEditText.setShowSoftInputOnFocus(false);
        closeSystemKeyboard();
    }

    /**
     * Shows the keyboard. With an empty field it starts on the province page; otherwise it keeps
     * the page last used.
     */
    public void showKeyboard() {
        if (mEditText.getText().length() == 0) {
            switchKeyboard(mProvinceKeyboard);
        }
        closeSystemKeyboard();
        mKeyboardLayer.setVisibility(View.VISIBLE);
    }

    public void hideKeyboard() {
        mKeyboardLayer.setVisibility(View.GONE);
    }

    public boolean isShow() {
        return mKeyboardLayer.getVisibility() == View.VISIBLE;
    }

    private void switchKeyboard(Keyboard keyboard) {
        if (mKeyboardView.getKeyboard() != keyboard) {
            mKeyboardView.setKeyboard(keyboard);
        }
    }

    private void closeSystemKeyboard() {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }

    private void insertAtCursor(CharSequence text) {
        Editable editable = mEditText.getText();
        int start = mEditText.getSelectionStart();
        int end = mEditText.getSelectionEnd();
        if (start < 0 || end < 0) {
            start = end = editable.length();
        }
        editable.replace(Math.min(start, end), Math.max(start, end), text);
    }

    /**
     * Deletes the selection, or the character before the cursor when nothing is selected.
     */
    private void deleteAtCursor() {
        Editable editable = mEditText.getText();
        int start = mEditText.getSelectionStart();
        int end = mEditText.getSelectionEnd();
        if (start < 0 || end < 0) {
            start = end = editable.length();
        }
        int from = Math.min(start, end);
        int to = Math.max(start, end);
        if (from == to) {
            if (from == 0) {
                return;
            }
            from = from - 1;
        }
        editable.delete(from, to);
    }
}
