/*
 * Screen for looking up a plate's unpaid orders and paying the chosen ones together. It hosts an
 * ArrearsFragment that loads the list, and the fragment reports the checked entries back through
 * onArrearsResult. That callback stores the entries and shows their count and money total. The
 * operation button closes the screen while the plate field is empty and searches otherwise. The
 * pay button joins the checked ids and sends them with the last searched plate through
 * AppProvider.mergeOrder1. Starting the screen with a "carNum" extra fills in the plate and
 * searches at once.
 */
package pr.platerecognization;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.briritor.pr.platerecognization.R;

import com.kingja.mylibrary.adapter.AdapterUtil;
import com.kingja.mylibrary.base.BaseActivity;
import com.kingja.mylibrary.http.callback.OnJsonCallBack;
import com.kingja.mylibrary.util.BigDecimalUtil;
import com.kingja.mylibrary.util.StringUtil;

import java.util.List;

import pr.platerecognization.listener.OnArrearsListener;
import pr.platerecognization.model.PerformanceEntity;
import pr.platerecognization.util.KeyboardUtil;
import pr.platerecognization.widget.LicenseEditText;

public class ArrearsActivity extends BaseActivity implements OnArrearsListener {
    private TextView tvOperation;
    /**
     * True while the plate field is empty; in that state the operation button closes the screen
     * instead of searching.
     */
    private boolean isCancel = true;
    private LicenseEditText etCarLicense;
    private TextView tvArrears;
    private TextView tvPayOff;
    private ArrearsFragment arrearsFragment;
    private KeyboardUtil keyboardUtil;
    /**
     * The plate from the last search, not the current field text; doPayOff sends this value.
     */
    private String carLicense;
    /**
     * Checked entries last reported by the fragment; null until the first report arrives.
     */
    private List<PerformanceEntity> selectEntitys;

    @Override
    protected void initViewAndData() {

        etCarLicense = (LicenseEditText) findViewById(R.id.etCarLicense);
        tvOperation = (TextView) findViewById(R.id.tvOperation);
        tvArrears = (TextView) findViewById(R.id.tvArrears);
        tvPayOff = (TextView) findViewById(R.id.tvPayOff);

        arrearsFragment = new ArrearsFragment();
        arrearsFragment.setOnArrearsListener(this);
        // Committing now, instead of scheduling the transaction, means the fragment is already
        // added when the "carNum" search at the end of this method calls into it.
        getSupportFragmentManager().beginTransaction().add(R.id.flContent, arrearsFragment)
                .commitNowAllowingStateLoss();

        etCarLicense.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text switches the button to cancel ("取消"); any text switches it to search
                // ("搜索").
                if (s == null || s.length() < 1) {
                    tvOperation.setText("取消");
                    isCancel = true;
                } else {
                    isCancel = false;
                    tvOperation.setText("搜索");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tvOperation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The custom plate keyboard is hidden before either closing or searching.
                if (keyboardUtil != null && keyboardUtil.isShow()) {
                    keyboardUtil.hideKeyboard();
                }
                if (isCancel) {
                    finish();
                } else {
                    String carLicense = etCarLicense.getText().toString();
                    doSearch(carLicense);
                }
            }
        });
        etCarLicense.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // KeyboardUtil is created on the first touch, and the system soft input is
                // suppressed in favour of the plate keyboard. Returning false lets the EditText
                // still handle the touch itself.
                if (keyboardUtil == null) {
                    keyboardUtil = new KeyboardUtil(ArrearsActivity.this, etCarLicense);
                    keyboardUtil.hideSoftInputMethod();
                    keyboardUtil.showKeyboard();
                } else {
                    keyboardUtil.showKeyboard();
                }
                return false;
            }
        });
        tvPayOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (arrearsFragment != null) {
                    // getCount counts loaded rows, checked or not. With rows but nothing checked,
                    // doPayOff shows "请选择欠费" instead.
                    if (arrearsFragment.getCount() > 0) {
                        doPayOff();
                    } else {
                        showToast("暂无欠费");
                    }
                }
            }
        });
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String carLicense = bundle.getString("carNum");
            if (!StringUtil.isEmpty(carLicense)) {
                // setText also fires the text watcher, so the button switches to search mode
                // before the search starts.
                etCarLicense.setText(carLicense);
                doSearch(carLicense);
            }
        }
    }

    /**
     * Joins the checked ids and drops the trailing comma: ids 12 and 15 give "12,15," and then
     * "12,15". On success the screen returns RESULT_OK and closes. On failure or error it
     * dismisses the loading view and shows the message.
     */
    private void doPayOff() {
        if (!AdapterUtil.isListNotEmpty(selectEntitys)) {
            showToast("请选择欠费");
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (PerformanceEntity entity : selectEntitys) {
            sb.append(entity.getId())
                    .append(",");
        }
        String orderIds = sb.substring(0, sb.length() - 1);
        AppProvider.mergeOrder1(this, carLicense, orderIds, new OnJsonCallBack() {

            @Override
            public void onResult(Object result) {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailed(String errorMsg) {
                super.onFailed(errorMsg);
                onDismissLoading();
                showToast(errorMsg);
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                onDismissLoading();
                showToast(errorMsg);
            }
        });
    }

    /**
     * Remembers the plate for a later pay-off, then lets the fragment reload from page 1.
     */
    private void doSearch(String carLicense) {
        this.carLicense = carLicense;
        arrearsFragment.doSearch(carLicense);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_arrears;
    }

    /**
     * Called by the fragment after every load and every row toggle. Two checked entries with money
     * "5" and "3.5" display "2笔\n8.5元", and a null list displays "0笔\n0.0元".
     */
    @Override
    public void onArrearsResult(List<PerformanceEntity> selectEntitys) {
        this.selectEntitys = selectEntitys;
        String countStr = selectEntitys == null ? "0笔" : selectEntitys.size() + "笔";
        double moneys = 0;
        if (selectEntitys != null) {
            for (PerformanceEntity selectEntity : selectEntitys) {
                // BigDecimalUtil does the adding. Each money value must parse as a double, or
                // parseDouble throws.
                moneys = BigDecimalUtil.add(moneys, Double.parseDouble(selectEntity.getMoney()));
            }
        }
        setText(tvArrears, countStr + "\n" + moneys + "元");
    }
}
