/*
 * Fluent builder that collects the three values of a PaycardOperaGuestFilter through chained
 * setters and hands them to its constructor.
 */
package hr.taltalix.pos.domain.commons;

import hr.taltalix.pos.domain.commons.cardReader.TrackDataStringWrapper;

public class PaycardOperaGuestFilterBuilder {

    private Long orderId;
    private Long paymentMethodId;
    private TrackDataStringWrapper trackDataStringWrapper;

    private PaycardOperaGuestFilterBuilder() {}

    /**
     * The constructor is private, so builders come only from here, with every field starting as
     * null.
     */
    public static PaycardOperaGuestFilterBuilder create() {
        return new PaycardOperaGuestFilterBuilder();
    }

    public PaycardOperaGuestFilterBuilder setOrderId(final Long orderId) {
        this.orderId = orderId;
        return this;
    }

    public PaycardOperaGuestFilterBuilder setPaymentMethodId(final Long paymentMethodId) {
        this.paymentMethodId = paymentMethodId;
        return this;
    }

    public PaycardOperaGuestFilterBuilder setTrackDataStringWrapper(final TrackDataStringWrapper trackDataStringWrapper) {
        this.trackDataStringWrapper = trackDataStringWrapper;
        return this;
    }

    /**
     * Each call makes a new filter from the current values. Unset fields go in as null, and later
     * setter calls leave filters that were already created unchanged.
     */
    public PaycardOperaGuestFilter createPaycardOperaGuestFilter() {
        return new PaycardOperaGuestFilter(orderId, paymentMethodId, trackDataStringWrapper);
    }

}
