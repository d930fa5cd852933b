package hr.selsano.post.client.util;

/**
 * Callback invoked on successful execution.
 */
public interface OnSuccess {
    /**
     * Takes no arguments and returns nothing, so any result has to reach the caller through state
     * the callback captures.
     */
    void apply();
}
