package pr.platerecognization.model;

/**
 * Answer of getEwmUrl: the payment URL template; "INID" in it stands for a record id.
 */
public class QRCodeResponse {
    private String ewmUrl;

    public String getEwmUrl() {
        return ewmUrl;
    }
}
