/*
 * Renders a payment QR code for the PaymentResponse passed under the "data" argument. When that
 * response has a non-empty remark, a background thread encodes the remark with ZXing into a 300 by
 * 300 bitmap. It posts the bitmap to the handler with what = 100. The handler puts the bitmap on
 * the image view, or shows a failure toast when encoding threw and the bitmap is null.
 */
package pr.platerecognization;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import cn.briritor.pr.platerecognization.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.kingja.mylibrary.base.BaseFragment;
import com.kingja.mylibrary.util.StringUtil;

import pr.platerecognization.model.PaymentResponse;

public class CollectionCodeQRCodeFragment extends BaseFragment{
    private ImageView ivCode;
    private PaymentResponse response;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_collectioncode;
    }

    @Override
    protected void initViewAndData() {
        ivCode = (ImageView) getView().findViewById(R.id.ivCode);
        Bundle bundle = getArguments();
        if (bundle != null) {
            response = (PaymentResponse) bundle.getSerializable("data");

            if (response != null && !StringUtil.isEmpty(response.getRemark())) {
                createQRCodeBitmap();
            }
        }
    }

    /**
     * Bound to the looper of the thread that constructs the fragment, so the worker thread's
     * message is handled there and the ImageView is touched only on that thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                Bitmap bitmap = (Bitmap) msg.obj;
                if (bitmap != null) {
                    ivCode.setImageBitmap(bitmap);
                } else {
                    showToast("获取收款码失败");
                }

            }
        }
    };

    /**
     * 生成二维码Bitmap
     */
    private void createQRCodeBitmap() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                Bitmap bitmap = null;
                try {
                    bitmap = Create2DCode(response.getRemark());
                } catch (WriterException e) {
                    e.printStackTrace();
                }
                // A WriterException is only logged, so a message is still sent with a null bitmap
                // and the handler reports the failure.
                Message message = Message.obtain();
                message.what = 100;
                message.obj = bitmap;
                mHandler.sendMessage(message);
            }
        }.start();

    }

    /**
     * 二维码生成
     */
    public Bitmap Create2DCode(String content) throws WriterException {
        //生成二维矩阵,编码时要指定大小,不要生成了图片以后再进行缩放,以防模糊导致识别失败
        BitMatrix matrix = new MultiFormatWriter().encode(content,
                BarcodeFormat.QR_CODE, 300, 300);
        // The size is read back from the matrix rather than assumed to be 300.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        //二维矩阵转为一维像素数组,也就是一直横着排了
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    // Pixels are packed row by row, so for width 300 the module at x = 5, y = 2
                    // lands at index 605. Set modules become opaque black, and unset entries stay
                    // 0, which in ARGB_8888 is fully transparent rather than white.
                    pixels[y * width + x] = 0xff000000;
                }

            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        // The stride equals the width because the array has no padding between rows.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

}
