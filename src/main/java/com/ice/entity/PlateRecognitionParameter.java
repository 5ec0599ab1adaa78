package com.ice.entity;

/**
 * One recognition request for RecogService: a camera frame (YUV420sp bytes and its size) and
 * where and how to look for the plate.
 */
public class PlateRecognitionParameter {
    public byte[] picByte;
    public int width;
    public int height;
    public PlateIDCfg plateIDCfg = new PlateIDCfg();

    /**
     * Which way the car faces and the region to search, in frame pixels.
     */
    public static class PlateIDCfg {
        /** Facing of the car's front: 0 up (normal), 1 east, 2 down, 3 west. */
        public int bRotate;
        public int left;
        public int top;
        public int right;
        public int bottom;
    }
}
