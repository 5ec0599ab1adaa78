package pr.platerecognization.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.kingja.mylibrary.BaseApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves camera pictures to the app's own storage.
 */
public class BitmapUtil {

    /**
     * Writes the bitmap as a JPEG (quality 100) into the app's pictures directory (internal files
     * directory when external storage is missing). Returns the file's absolute path, or null when
     * the bitmap is null or writing fails.
     */
    public static String savePicture(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Context context = BaseApplication.getContext();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, "IMG_" + FooSysUtil.getInstance().getTimeStr("") + ".jpg");
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                return file.getAbsolutePath();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        file.delete();
        return null;
    }
}
