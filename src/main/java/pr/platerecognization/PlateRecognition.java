package pr.platerecognization;

/**
 * 车辆识别类
 */
public class PlateRecognition {
    static {
        System.loadLibrary("hyperlpr");
    }

    /**
     * The returned long is the native handle that SimpleRecognization and ReleasePlateRecognizer
     * take as inst.
     */
    static native long InitPlateRecognizer(String modelDirPath, String detectModel, String rpNet,
            String CNNetModel, String nnModel, String configFile, String licence,
            String logpath, String yxyijiaetxt);


    static native PlateInfo PlateInfoRecognization(long inAddrBgr, long inAddrRgb);

    static native void ReleasePlateRecognizer(long inst);

    static native String SimpleRecognization(long inst, long matAddress);
}
