/*
 * Static file helpers that read app assets and write files under external storage, or under a
 * system directory when external storage is not mounted. saveByteToFile and saveStringToFile write
 * into a picInfo folder and replace any earlier content of the target file. copyFileToSD copies an
 * asset into an iceData folder. It is the only method here that throws IOException; the others
 * only print their exceptions, so callers cannot tell that a write failed. readFileFormAssets
 * returns the asset text, or null on failure, and Mode checks for that null.
 */
package com.ice.util_jar;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class OperateFile {
    public static void saveByteToFile(String fileName, byte[] data) {
        String dirPath;
        String storageState = Environment.getExternalStorageState();
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            dirPath = Environment.getExternalStorageDirectory().toString()
                    + File.separator + "picInfo";
        } else {
            dirPath = Environment.getDownloadCacheDirectory().toString()
                    + File.separator + "picInfo";
        }
        File file = new File(dirPath, fileName);

        // 判断文件是否存在
        if (!file.exists()) {
            // mkdirs creates every missing ancestor of picInfo, not only the last level.
            File dir = new File(file.getParent());
            dir.mkdirs();
            try {
                file.createNewFile();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            // Deleting and recreating the file ensures it starts empty, even when it was just
            // created above.
            if (file.exists()) {

                file.delete();
            }
            file.createNewFile();
            fos = new FileOutputStream(file);

            bos = new BufferedOutputStream(fos);
            bos.write(data);
            // The flush pushes the buffered bytes into fos before the finally block closes fos
            // ahead of bos.
            bos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
    //将文件写到sd中
    public static void copyFileToSD(Context context, String oldFilePath,
                                    String newFilePath) throws IOException {
        Log.i("TAG", "执行文件复制");
        String path = "";
        String storageState = Environment.getExternalStorageState();
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            // 可读写，取得SD卡路径
            path = Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + File.separator
                    + "iceData";
        }else{
            // Without mounted external storage, the target becomes iceData under the system root
            // directory.
            path = Environment.getRootDirectory().getAbsolutePath()
                    + File.separator
                    + "iceData";
        }
        File file = new File(path);
        if (!file.exists()) {
            // mkdir creates only this one level, so the parent storage directory must already
            // exist.
            file.mkdir();
        }
        file = new File(file, newFilePath);
        // Both streams are closed whether the copy ends or fails.
        try (FileOutputStream fileOutputStream = new FileOutputStream(file);
             InputStream inputStream = context.getResources().getAssets()
                     .open(oldFilePath)) {  //将assets中的文件写到sd的iceData目录中
            int count = 0;
            byte[] temp = new byte[1024];
            // read returns -1 at end of stream, which ends the loop. Each pass writes only the
            // count bytes it read, so a short final chunk is not padded.
            count = inputStream.read(temp);

            while (count > 0) {

                fileOutputStream.write(temp, 0, count);
                count = inputStream.read(temp);
            }
            fileOutputStream.flush();
        }
    }
    public static String readFileFormAssets(String name, Context context){
        String result = null;
        try {
            InputStream is = context.getAssets().open(name);
            // The buffer is sized by available() and filled with one read call, then decoded as
            // UTF-8. Any IOException, such as a missing asset, makes the result null.
            int byteLenght = is.available();
            byte[] buffer = new byte[byteLenght];
            is.read(buffer);
            is.close();
            result = new String(buffer, "UTF-8");

        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return result;
    }
    public static void saveStringToFile(String filePath, String str) {
        String storageState = Environment.getExternalStorageState();
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
             // The caller's path is treated as relative to picInfo, so "a/b.txt" is written to
             // picInfo/a/b.txt.
             filePath = Environment.getExternalStorageDirectory().toString()
             + File.separator + "picInfo" + File.separator + filePath;

        } else {
            filePath = Environment.getDownloadCacheDirectory().toString()
                    + File.separator + "picInfo" + File.separator + filePath;

        }
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                File dir = new File(file.getParent());
                dir.mkdirs();
                file.createNewFile();

            }
            // Opening the stream truncates any existing content, and getBytes uses the platform
            // default charset.
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(str.getBytes());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
