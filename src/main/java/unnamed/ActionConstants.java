/*
 * A single shared string, prefixed with the app's package, that the sender and the receiver must
 * both use.
 */
package unnamed;

/**
 * Broadcast actions the app sends to itself.
 */
public class ActionConstants {
    public static final String RECEIVER_ACTION = "com.kujieffect.hujieffect.vhs.editor.camcorder.FILTER_CHANGED";
}
