/*
 * Generic contract turning a raw response string into a parsed value of type T.
 */
package hr.selsano.post.client.util.monri;

public interface MonriResponseProvider<T> {
    T get(String response);
}
