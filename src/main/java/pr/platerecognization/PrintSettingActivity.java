/*
 * Lets the user pick a print page size from two fixed options or a custom number, and stores the
 * choice as one int under the preferences key KEY_PAGE. initViewAndData reads the stored int and
 * selects the matching icon. Codes 0 and 1 stand for the two fixed options, and any other value is
 * shown as a custom entry. onClick moves the selection between the three icons. The save button
 * checks the custom text before savePageSize writes the value and closes the screen. Both paths
 * read the selected state of the three icons as their shared state.
 */
package pr.platerecognization;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.briritor.pr.platerecognization.R;

import com.kingja.mylibrary.base.BaseActivity;
import com.kingja.mylibrary.util.PreferencesUtil;

public class PrintSettingActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout layout90;
    private LinearLayout layout120;
    private LinearLayout layoutCustom;
    private Button btnSave;
    private ImageView iv90;
    private ImageView iv120;
    private ImageView ivCustom;
    private EditText etPageSize;

    /**
     * These are stored codes, not sizes. A custom size is stored as its own number in the same
     * key, so a custom 0 or 1 would read back as a fixed option.
     */
    private final int PAGE_90=0;
    private final int PAGE_120=1;
    private final String KEY_PAGE="printPageSize";

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_print_setting;
    }

    @Override
    protected void initViewAndData() {
        setTitle("尺寸设置");
        initView();
        // Disabled by default. Only the custom branch below and a tap on the custom row enable it.
        etPageSize.setEnabled(false);
        // With nothing stored, the PAGE_90 default preselects the first option. A stored 150 falls
        // to the default branch, which selects the custom icon and fills the field with "150".
        int pageSize=PreferencesUtil.getInt(this,KEY_PAGE,PAGE_90);
        switch (pageSize){
            case PAGE_90:
                iv90.setSelected(true);
                iv120.setSelected(false);
                ivCustom.setSelected(false);
                break;
            case PAGE_120:
                iv90.setSelected(false);
                iv120.setSelected(true);
                ivCustom.setSelected(false);
                break;
            default:
                iv90.setSelected(false);
                iv120.setSelected(false);
                ivCustom.setSelected(true);
                etPageSize.setEnabled(true);
                etPageSize.setText(String.valueOf(pageSize));
                break;
        }
    }

    /**
     * Binds the views and routes the three option rows and the save button to this activity's
     * onClick.
     */
    private void initView() {
        layout90 = (LinearLayout) findViewById(R.id.layout90);
        layout120 = (LinearLayout) findViewById(R.id.layout120);
        layoutCustom = (LinearLayout) findViewById(R.id.layoutCustom);
        btnSave = (Button) findViewById(R.id.btnSave);
        iv90 = (ImageView) findViewById(R.id.iv90);
        iv120 = (ImageView) findViewById(R.id.iv120);
        ivCustom = (ImageView) findViewById(R.id.ivCustom);
        etPageSize = (EditText) findViewById(R.id.etPageSize);

        layout90.setOnClickListener(this);
        layout120.setOnClickListener(this);
        layoutCustom.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each row selects its own icon and clears the other two, so exactly one icon stays
        // selected for savePageSize to read.
        switch (v.getId()) {
            case R.id.layout90:
                iv90.setSelected(true);
                iv120.setSelected(false);
                ivCustom.setSelected(false);
                break;
            case R.id.layout120:
                iv90.setSelected(false);
                iv120.setSelected(true);
                ivCustom.setSelected(false);
                break;
            case R.id.layoutCustom:
                iv90.setSelected(false);
                iv120.setSelected(false);
                ivCustom.setSelected(true);
                etPageSize.setEnabled(true);
                break;
            case R.id.btnSave:
                // The selected icon is the only record of the current choice. An entry starting
                // with "0" (such as "0" or "05"), or "1", the stored code of PAGE_120, is rejected
                // before anything is saved.
                if (ivCustom.isSelected() && (etPageSize.getText().toString().startsWith("0")
                        || etPageSize.getText().toString().equals("1"))) {
                    showToast("输入正确的尺寸");
                } else {
                    savePageSize();
                }
                break;
            default:break;
        }
    }

    /**
     * Checks the icons in the same order as the choices and writes the matching code or custom
     * number. The screen is finished only after a write has been made.
     */
    private void savePageSize() {
        if (iv90.isSelected()) {
            PreferencesUtil.putInt(this, KEY_PAGE, PAGE_90);
            finish();
        } else if (iv120.isSelected()) {
            PreferencesUtil.putInt(this, KEY_PAGE, PAGE_120);
            finish();
        } else if (ivCustom.isSelected()) {
            try {
                // An empty or non-numeric entry makes parseInt throw. Nothing is saved, the user
                // is told, and the screen stays open.
                PreferencesUtil.putInt(this, KEY_PAGE, Integer.parseInt(etPageSize.getText().toString()));
                finish();
            } catch (Exception e) {
                showToast("输入正确的尺寸");
            }
        }
    }
}
