package pr.platerecognization.model;

/**
 * One parking record (a car's stay on a space), as addInCarNum and getInOutDetail return it.
 * money is the amount due, stopTime the duration so far, inPicture the path of the entry photo
 * under the server address, historyFee and historyCount the plate's unpaid amount and number of
 * earlier stays. shouldPay1 and payTime are filled in by the app when a cash leave is printed.
 */
public class SpaceResponse {
    private String id;
    private String carNum;
    private String parkName;
    private String sideNumber;
    private String cardType;
    private String inTime;
    private String stopTime;
    private double money;
    private String createBy;
    private String inPicture;
    private String historyFee;
    private int historyCount;
    private String shouldPay1;
    private String payTime;

    public String getId() {
        return id;
    }

    public String getCarNum() {
        return carNum;
    }

    public String getParkName() {
        return parkName;
    }

    public String getSideNumber() {
        return sideNumber;
    }

    public String getCardType() {
        return cardType;
    }

    public String getInTime() {
        return inTime;
    }

    public String getStopTime() {
        return stopTime;
    }

    public double getMoney() {
        return money;
    }

    public String getCreateBy() {
        return createBy;
    }

    public String getInPicture() {
        return inPicture;
    }

    public String getHistoryFee() {
        return historyFee;
    }

    /**
     * historyFee for printing: "0" when the server sent none.
     */
    public String getHistoryFeeValue() {
        return historyFee == null || historyFee.trim().isEmpty() ? "0" : historyFee;
    }

    public int getHistoryCount() {
        return historyCount;
    }

    public String getShouldPay1() {
        return shouldPay1;
    }

    public void setShouldPay1(String shouldPay1) {
        this.shouldPay1 = shouldPay1;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }
}
