package pr.platerecognization.model;

/**
 * One space of a lot as the home grid shows it. carNum is empty for a free space. isGreen 1
 * marks a green (new-energy) plate, sideType "1" a space with a sensor whose isLine 1 is online
 * and isUse 1 taken, ptId 1 a car with arrears; createBy is the attendant who registered the car.
 */
public class ParkingSpaceResponse {
    private String id;
    private String carNum;
    private String sideNumber;
    private int isGreen;
    private String sideType;
    private int isLine;
    private int isUse;
    private int ptId;
    private String createBy;

    public String getId() {
        return id;
    }

    public String getCarNum() {
        return carNum;
    }

    public String getSideNumber() {
        return sideNumber;
    }

    public int getIsGreen() {
        return isGreen;
    }

    public String getSideType() {
        return sideType;
    }

    public int getIsLine() {
        return isLine;
    }

    public int getIsUse() {
        return isUse;
    }

    public int getPtId() {
        return ptId;
    }

    public String getCreateBy() {
        return createBy;
    }
}
