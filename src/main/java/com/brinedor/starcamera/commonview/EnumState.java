/*
 * Holds two enums used as screen state: the self-timer choices and the share targets, the second
 * with a lookup by name.
 */
package com.brinedor.starcamera.commonview;

public class EnumState {

    /** Self-timer length. */
    public enum TimeState {
        TIME_NONE, TIME_1, TIME_2, TIME_3, TIME_5
    }

    /** Where a photo or video is shared; toString() is the stored form, toEnum reads it back. */
    public enum ShareState {
        WECHAT, INSTAGRAM, FACEBOOK, SINA, QQ, TWITTER, MOMENT, LINE, MORE;

        /** The state with this name, or null. */
        public static ShareState toEnum(String name) {
            // toString is not overridden, so it is the constant's name; the match is
            // case-sensitive, and a null or unknown name falls through to null.
            for (ShareState state : values()) {
                if (state.toString().equals(name)) {
                    return state;
                }
            }
            return null;
        }
    }
}
