package pr.platerecognization.model;

/**
 * The content of an arrears-settlement receipt, filled in by the app before printing: plate,
 * settlement number, total due, number of stays, discounted amount paid, pay time and way.
 */
public class ArrearsInfoResponse {
    public String carNum;
    public String count;
    public String money;
    public String payNo;
    public String payTime;
    public String shouldPay;
    public String payType;
}
