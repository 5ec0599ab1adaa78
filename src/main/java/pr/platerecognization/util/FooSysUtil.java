package pr.platerecognization.util;

import com.kingja.mylibrary.util.DateUtil;

import java.util.Date;

/**
 * Small system helpers; currently time stamps for file names.
 */
public class FooSysUtil {
    /**
     * Default time pattern: compact and down to the millisecond, so files saved one after another
     * get different names.
     */
    private static final String DEFAULT_TIME_PATTERN = "yyyyMMddHHmmssSSS";

    private static volatile FooSysUtil fooSysUtil;

    private FooSysUtil() {
    }

    public static FooSysUtil getInstance() {
        if (fooSysUtil == null) {
            synchronized (FooSysUtil.class) {
                if (fooSysUtil == null) {
                    fooSysUtil = new FooSysUtil();
                }
            }
        }
        return fooSysUtil;
    }

    /**
     * The current time formatted with the given SimpleDateFormat pattern; a null or empty pattern
     * uses DEFAULT_TIME_PATTERN, e.g. "20240501093015123".
     */
    public String getTimeStr(String pattern) {
        String format = (pattern == null || pattern.length() == 0) ? DEFAULT_TIME_PATTERN : pattern;
        return DateUtil.parseDateToStr(new Date(), format);
    }
}
