package pr.platerecognization;

import android.view.View;
import android.widget.EditText;

import cn.briritor.pr.platerecognization.R;

import com.kingja.mylibrary.base.BaseActivity;
import com.kingja.mylibrary.util.StringUtil;

import pr.platerecognization.util.CacheHelper;

/**
 * Description:服务器设置
 */

public class SettingServerActivity extends BaseActivity {


    private EditText etServerAddress;
    private EditText etPort;

    @Override
    protected void initViewAndData() {
        setTitle("服务器设置");
        etServerAddress = (EditText) findViewById(R.id.etServerAddress);
        etPort = (EditText) findViewById(R.id.etPort);
        String serverAddress = CacheHelper.getInstance().getServerAddress();
        String serverPoint = CacheHelper.getInstance().getServerPoint();

        if(!StringUtil.isEmpty(serverAddress)&&serverAddress.startsWith("https://")){
            serverAddress=serverAddress.replace("https://","");
        }


        setText(etServerAddress,serverAddress);
        setText(etPort,serverPoint);

        findViewById(R.id.btnConfirmed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String serverAddress = etServerAddress.getText().toString();
                // An empty address stops here and both cached values stay unchanged. The port is
                // not checked, so an empty port is saved as empty.
                if (StringUtil.isEmpty(serverAddress)) {
                    showToast("请输入服务器地址");
                    return;
                }
                String serverPort = etPort.getText().toString();
                if(!serverAddress.startsWith("https://")){
                    serverAddress="https://"+serverAddress;
                }
                CacheHelper.getInstance().putServerAddress(serverAddress.trim());
                CacheHelper.getInstance().putServerPoint(serverPort.trim());
                finish();
            }
        });

    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_setting_server;
    }
}
