/*
 * A single-method listener naming the chosen share channel and its payload.
 */
package unnamed;

/**
 * Told which share target was picked.
 */
public interface ShareCallback {

    void onShare(String channel, Object data);
}
