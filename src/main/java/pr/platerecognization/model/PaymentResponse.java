package pr.platerecognization.model;

import java.io.Serializable;

/**
 * One merged arrears order. status: "0" paid, "1" under review, "2" waiting for payment,
 * "3" closed, "4" payment failed. remark holds the payment QR content; shouldPay is the total
 * due, money the discounted amount, count the number of merged stays. Passed in a Bundle, so
 * Serializable.
 */
public class PaymentResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String status;
    private String carNum;
    private String count;
    private String money;
    private String shouldPay;
    private String actualPay;
    private String remark;
    private String createTime;

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getCarNum() {
        return carNum;
    }

    public String getCount() {
        return count;
    }

    public String getMoney() {
        return money;
    }

    public String getShouldPay() {
        return shouldPay;
    }

    public String getActualPay() {
        return actualPay;
    }

    public String getRemark() {
        return remark;
    }

    public String getCreateTime() {
        return createTime;
    }
}
