// Stand-in for the image compression library's top.zibin.luban.CompressionPredicate (decides
// which files may be compressed; used by InputCarInfoActivity).
package top.zibin.luban;

/**
 * Tells whether the file at a path may be compressed; a file it refuses is handed back as it is.
 */
public interface CompressionPredicate {
    boolean apply(String path);
}
