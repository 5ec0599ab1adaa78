package pr.platerecognization.model;

/**
 * One entry or exit message. isIn "0" is an entry and "1" an exit; carNumber is the space
 * number and carNum the plate.
 */
public class MessageResponse {
    private String isIn;
    private String createTime;
    private String parkName;
    private String carNumber;
    private String carNum;

    public String getIsIn() {
        return isIn;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getParkName() {
        return parkName;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public String getCarNum() {
        return carNum;
    }
}
