/*
 * Single-method callback that receives one value of type T.
 */
package hr.selsano.post.client.util;

public interface Callback<T>{

	void call(T param);
}
