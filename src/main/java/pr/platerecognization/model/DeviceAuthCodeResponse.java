package pr.platerecognization.model;

/**
 * Answer of getDeviceSn: the licence activation code the server holds for a device serial.
 */
public class DeviceAuthCodeResponse {
    private String device;

    public String getDevice() {
        return device;
    }
}
