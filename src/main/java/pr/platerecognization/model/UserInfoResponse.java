package pr.platerecognization.model;

import java.util.ArrayList;

/**
 * Answer of getUserInfo: today's counters (cars, income, unpaid), isNot "1" once signed in, and
 * the ids of the lots whose messages the user receives.
 */
public class UserInfoResponse {
    private String total;
    private String inSums;
    private String notSums;
    private String isNot;
    private ArrayList<String> sealIds;

    public String getTotal() {
        return total;
    }

    public String getInSums() {
        return inSums;
    }

    public String getNotSums() {
        return notSums;
    }

    public String getIsNot() {
        return isNot;
    }

    public ArrayList<String> getSealIds() {
        return sealIds;
    }
}
