/*
 * A one-method test on a value that can be serialized alongside its owner.
 */
package hr.selsano.post.client.util.userFeedback;

import java.io.Serializable;

public interface SerializablePredicate<T> extends Serializable {

    /**
     * Returns true when the given value passes the test.
     */
    public boolean apply(T t);
}
