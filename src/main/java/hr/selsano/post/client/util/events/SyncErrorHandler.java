/*
 * Guava EventBus subscriber contract for receiving posted SyncTaskException events.
 */
package hr.selsano.post.client.util.events;

import com.google.common.eventbus.Subscribe;

public interface SyncErrorHandler {

    @Subscribe
    void onSyncErrorHandler(SyncTaskException ste);
}
