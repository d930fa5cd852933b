/*
 * Collects the three filter values step by step and hands them to the PaycardFPMSGuestFilter
 * constructor. Instances come only from create(), and each setter returns this for chaining.
 */
package hr.taltalix.pos.domain.commons;

import hr.taltalix.pos.domain.commons.cardReader.TrackDataStringWrapper;

public class PaycardFPMSGuestFilterBuilder {
    private Long orderId;
    private Long paymentMethodId;
    private TrackDataStringWrapper trackDataStringWrapper;

    private PaycardFPMSGuestFilterBuilder() {
    }

    public static PaycardFPMSGuestFilterBuilder create() {
        return new PaycardFPMSGuestFilterBuilder();
    }

    public PaycardFPMSGuestFilterBuilder setOrderId(Long orderId) {
        this.orderId = orderId;
        return this;
    }

    public PaycardFPMSGuestFilterBuilder setPaymentMethodId(Long paymentMethodId) {
        this.paymentMethodId = paymentMethodId;
        return this;
    }

    public PaycardFPMSGuestFilterBuilder setTrackDataStringWrapper(TrackDataStringWrapper trackDataStringWrapper) {
        this.trackDataStringWrapper = trackDataStringWrapper;
        return this;
    }

    /**
     * Values that were never set pass as null; the builder keeps its state, so each call yields a
     * new filter holding the values set so far.
     */
    public PaycardFPMSGuestFilter createPaycardFPMSGuestFilter() {
        return new PaycardFPMSGuestFilter(orderId, paymentMethodId, trackDataStringWrapper);
    }
}
