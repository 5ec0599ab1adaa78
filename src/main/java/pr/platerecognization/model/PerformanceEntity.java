package pr.platerecognization.model;

/**
 * One parking stay in the performance and arrears lists. stopTime is in seconds; status "1" is
 * unpaid; type is the log type ("8" unpaid, "5" free). checked is the arrears list's selection
 * and is not part of the JSON.
 */
public class PerformanceEntity {
    private String id;
    private String carNum;
    private String parkName;
    private String inTime;
    private String outTime;
    private String stopTime;
    private String money;
    private String payMoney;
    private String status;
    private String type;
    private String inPicture;
    private transient boolean checked;

    public String getId() {
        return id;
    }

    public String getCarNum() {
        return carNum;
    }

    public String getParkName() {
        return parkName;
    }

    public String getInTime() {
        return inTime;
    }

    public String getOutTime() {
        return outTime;
    }

    public String getStopTime() {
        return stopTime;
    }

    public String getMoney() {
        return money;
    }

    public String getPayMoney() {
        return payMoney;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public String getInPicture() {
        return inPicture;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
