/*
 * Enumerates the payment providers available, with one constant declared.
 */
package hr.selsano.post.client.ui.payments;

public enum PaymentProvider {

    WORLDLINE;
}
