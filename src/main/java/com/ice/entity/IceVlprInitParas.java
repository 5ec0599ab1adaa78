package com.ice.entity;

/**
 * Settings handed to the engine by IceVlprInit.
 */
public class IceVlprInitParas {
    /** Plates found with a lower confidence are left out. */
    private int s32PlateConfidThrld;

    public void setS32PlateConfidThrld(int s32PlateConfidThrld) {
        this.s32PlateConfidThrld = s32PlateConfidThrld;
    }
}
