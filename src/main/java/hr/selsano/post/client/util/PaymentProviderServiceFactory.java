/*
 * Non-instantiable factory: MONRI yields a new MonriService on every call, any other provider
 * throws IllegalArgumentException, and a null provider throws NullPointerException.
 */
package hr.selsano.post.client.util;

import hr.selsano.post.client.util.monri.MonriService;

public class PaymentProviderServiceFactory {

    private PaymentProviderServiceFactory() {
    }

    public static PaymentProviderService get(PaymentProvider provider) {
        if (provider.equals(PaymentProvider.MONRI)) {
            return new MonriService();
        }
        throw new IllegalArgumentException("Unknown payment provider!");
    }
}
