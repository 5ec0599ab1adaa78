/*
 * Shared constants: event codes 0xA01 and 0xA09, an image directory path and a tag.
 */
package pr.platerecognization;

public class Constant {
    public static final int EVENTCODE_REFESH_LIST = 0xA00 + 1;
    public static final int EVENTCODE_SIGNIN = 0xA00 + 9;
    public static final String App_Dir = "/sdcard/libCarORC/images/";
    public static final String App_Tag = "libCarORC";
}
