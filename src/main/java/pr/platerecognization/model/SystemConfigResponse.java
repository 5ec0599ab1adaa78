package pr.platerecognization.model;

/**
 * Receipt texts from getConfig: titleImg is a Base64 picture printed at the top, pdaTitle the
 * heading, pdaText the body text and pdaRemark the closing remark.
 */
public class SystemConfigResponse {
    private String titleImg;
    private String pdaTitle;
    private String pdaText;
    private String pdaRemark;

    public String getTitleImg() {
        return titleImg;
    }

    public String getPdaTitle() {
        return pdaTitle;
    }

    public String getPdaText() {
        return pdaText;
    }

    public String getPdaRemark() {
        return pdaRemark;
    }
}
