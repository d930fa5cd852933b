/*
 * Empty marker type implemented by the confirm-transaction and print-ticket request classes.
 */
package hr.selsano.post.client.util.monri;

public interface MonriRequest {
}
