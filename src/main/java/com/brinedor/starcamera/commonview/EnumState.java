package com.brinedor.starcamera.commonview;

public class EnumState {

    /** Self-timer length. */
    public enum TimeState {
        TIME_NONE, TIME_1, TIME_2, TIME_3, TIME_5
    }
}
