/*
 * Immutable event carrying a reason string; it is not a Throwable, so it travels as an event
 * object rather than being thrown.
 */
package hr.selsano.post.client.util.events;

public class SyncTaskException {
    private final String reason;

    private SyncTaskException(String reason) {
        this.reason = reason;
    }

    public static SyncTaskException create(String reason) {
        return new SyncTaskException(reason);
    }

    public String getReason() {
        return reason;
    }
}
