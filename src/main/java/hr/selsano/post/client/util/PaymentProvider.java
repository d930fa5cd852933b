/*
 * Selectable payment providers; PaymentProviderServiceFactory builds a service only for MONRI.
 */
package hr.selsano.post.client.util;

public enum PaymentProvider {
    MONRI,
    WORLDLINE
}
