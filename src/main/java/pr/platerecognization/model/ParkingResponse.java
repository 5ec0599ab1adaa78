package pr.platerecognization.model;

import pr.platerecognization.IGeoFence;

/**
 * A parking lot the attendant works on. Its centre coordinates and id are what the sign-in
 * geofence is built from.
 */
public class ParkingResponse implements IGeoFence {
    /**
     * Every lot is a parking lot, so a POI search for it uses this type.
     */
    private static final String POI_TYPE_PARKING = "停车场";

    private String id;
    private String parkName;
    private double latitude;
    private double longitude;

    public String getId() {
        return id;
    }

    public String getParkName() {
        return parkName;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    /**
     * The fence is named after the lot, so a fence event tells which lot it belongs to.
     */
    @Override
    public String getCustomId() {
        return id;
    }

    @Override
    public String getPoiType() {
        return POI_TYPE_PARKING;
    }

    /**
     * The lot's name is what a keyword search would look for.
     */
    @Override
    public String getKeyword() {
        return parkName;
    }
}
