package com.ice.entity;

/**
 * Settings of one IceVlprProcess call: the plate widths to look for and the region to search.
 */
public class IceVlprProcParas {
    private int s32MaxPlateWidth;
    private int s32MinPlateWidth;
    private IceRects stRecRect;

    public void setS32MaxPlateWidth(int s32MaxPlateWidth) {
        this.s32MaxPlateWidth = s32MaxPlateWidth;
    }

    public void setS32MinPlateWidth(int s32MinPlateWidth) {
        this.s32MinPlateWidth = s32MinPlateWidth;
    }

    public void setStRecRect(IceRects stRecRect) {
        this.stRecRect = stRecRect;
    }
}
