/*
 * Creates an instance of a service type bound to a connection link, in plain and Nolog variants.
 */
package hr.selsano.post.client.util;

public interface DynamicServiceFactory {

    <T> T createService(String connectionLink, Class<T> clazz);

    <T> T createNologService(String connectionLink, Class<T> clazz);
}
