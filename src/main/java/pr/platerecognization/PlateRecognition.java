/*
 * Declares JNI entry points into the native hyperlpr library, which the static block loads when
 * the class is first initialized.
 */
package pr.platerecognization;

/**
 * 车辆识别类
 */
public class PlateRecognition {
    static {
        // A missing library makes this throw UnsatisfiedLinkError and fails class initialization
        // before any native method can run.
        System.loadLibrary("hyperlpr");
    }

    static native long InitPlateRecognizer(String cascade, String finemappingProto,
            String finemappingModel, String segmentationProto, String segmentationModel,
            String recognitionProto, String recognitionModel, String segmentationFreeProto,
            String segmentationFreeModel);


    static native PlateInfo PlateInfoRecognization(long inAddrBgr, long inAddrRgb);

    static native void ReleasePlateRecognizer(long inst);

    static native String SimpleRecognization(long inst, long matAddress);
}
