/*
 * Single-method predicate that decides whether an item passes a filter.
 */
package hr.selsano.post.client.util.userFeedback;

public interface DynamicFilter<T> {

	Boolean checkFilter(T item);
}
