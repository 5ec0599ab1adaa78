// Stand-in for the image compression library's top.zibin.luban.OnCompressListener (progress of
// one compression; used by InputCarInfoActivity).
package top.zibin.luban;

import java.io.File;

/**
 * Progress of a compression, told on the main thread.
 */
public interface OnCompressListener {
    /** The compression is about to start. */
    void onStart();

    /** The result: the compressed copy, or the file itself when it was left as it is. */
    void onSuccess(File file);

    /** The file could not be read or written. */
    void onError(Throwable e);
}
