/*
 * Renders the receipt layout to a bitmap when the print button is tapped: BitmapUtil draws the
 * measured FrameLayout, then compressBitmap is called on the result with 384. A Handler is created
 * at setup, and all its pending callbacks and messages are cleared in onDestroy.
 */
package pr.platerecognization;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import cn.briritor.pr.platerecognization.R;

import com.kingja.mylibrary.base.BaseActivity;
import com.kingja.mylibrary.util.BitmapUtil;

public class TestBitmap extends BaseActivity {

    private Handler mHandler;
    FrameLayout layoutReceipt;


    @Override
    protected void initViewAndData() {
        mHandler = new Handler();
        layoutReceipt = (FrameLayout) findViewById(R.id.layoutReceipt);
        initPrint();
        findViewById(R.id.btnPrint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = BitmapUtil.drawMeasureView1(layoutReceipt);
               BitmapUtil.compressBitmap(bitmap,384);

            }
        });
    }


    void initPrint() {
    }

    private void initPrintDeviceStatus() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every callback and message queued on this handler.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_test_bitmap;
    }
}
