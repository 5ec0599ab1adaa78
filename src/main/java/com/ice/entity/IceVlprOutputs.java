package com.ice.entity;

/**
 * One plate the engine found. Filled by the engine (native code).
 */
public class IceVlprOutputs {
    /** Plate number text. */
    private String as8PlateNum;
    /** Plate colour code, 0 to 7 (see RecogService.plateColor2String). */
    private int ePlateColor;
    private int ePlateType;
    private float flConfidence;
    /** Where the plate is in the frame. */
    private IceRects stPlateRect;
    /** Vehicle colour code, 0 to 10 (see RecogService.vehicleColor2String). */
    private int eVehicleColor;

    public String getAs8PlateNum() {
        return as8PlateNum;
    }

    public int getePlateColor() {
        return ePlateColor;
    }

    public int getePlateType() {
        return ePlateType;
    }

    public float getFlConfidence() {
        return flConfidence;
    }

    public IceRects getStPlateRect() {
        return stPlateRect;
    }

    public int geteVehicleColor() {
        return eVehicleColor;
    }
}
