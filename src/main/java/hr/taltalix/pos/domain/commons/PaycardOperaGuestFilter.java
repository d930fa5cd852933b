/*
 * Immutable carrier of an order id, a payment method id and card track data, which Gson reads and
 * writes under fixed JSON keys. PaycardOperaGuestFilterBuilder can assemble it field by field.
 */
package hr.taltalix.pos.domain.commons;

import com.google.gson.annotations.SerializedName;

import hr.taltalix.pos.domain.commons.cardReader.TrackDataStringWrapper;

import javax.persistence.Basic;

public class PaycardOperaGuestFilter {

    private static final String ORDER_ID_NAME = "orderId";
    private static final String PAYMENT_METHOD_NAME = "paymentMethodId";
    /**
     * The track data wrapper is serialized under the key paycardId rather than under its field
     * name.
     */
    private static final String TRACK_DATA_STRING_WRAPPER_NAME = "paycardId";

    @SerializedName(value = ORDER_ID_NAME)
    @Basic
    private final Long orderId;

    @SerializedName(value = PAYMENT_METHOD_NAME)
    @Basic
    private final Long paymentMethodId;

    @SerializedName(value = TRACK_DATA_STRING_WRAPPER_NAME)
    @Basic
    private final TrackDataStringWrapper trackDataStringWrapper;

    /**
     * None of the arguments is checked, so any of them may be null and stays null.
     */
    public PaycardOperaGuestFilter(final Long orderId, final Long paymentMethodId,
                                      final TrackDataStringWrapper trackDataStringWrapper) {
        this.orderId = orderId;
        this.paymentMethodId = paymentMethodId;
        this.trackDataStringWrapper = trackDataStringWrapper;
    }

    public Long getOrderId() {
        return orderId;
    }

    public Long getPaymentMethodId() {
        return paymentMethodId;
    }

    public TrackDataStringWrapper getTrackDataStringWrapper() {
        return trackDataStringWrapper;
    }

}
