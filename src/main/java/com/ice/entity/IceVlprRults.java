package com.ice.entity;

/**
 * What IceVlprGetResult returns: the plates found in the last processed frame. Filled by the
 * engine (native code).
 */
public class IceVlprRults {
    private int s32NumOutput;
    private IceVlprOutputs[] astOutput;

    public int getS32NumOutput() {
        return s32NumOutput;
    }

    public IceVlprOutputs[] getAstOutput() {
        return astOutput;
    }
}
