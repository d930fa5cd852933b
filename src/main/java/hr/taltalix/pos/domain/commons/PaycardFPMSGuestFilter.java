/*
 * Holds the order id, payment method id and card track data as one immutable request value
 * serialized by Gson. All three fields are final and set once in the constructor, which
 * PaycardFPMSGuestFilterBuilder calls. Any of them may be null, since nothing checks them.
 */
package hr.taltalix.pos.domain.commons;

import com.google.gson.annotations.SerializedName;

import hr.taltalix.pos.domain.commons.cardReader.TrackDataStringWrapper;

import javax.persistence.Basic;

public class PaycardFPMSGuestFilter {
    private static final String ORDER_ID_NAME = "orderId";
    private static final String PAYMENT_METHOD_NAME = "paymentMethodId";
    private static final String TRACK_DATA_STRING_WRAPPER_NAME = "paycardId";
    @SerializedName(ORDER_ID_NAME)
    @Basic
    private final Long orderId;
    @SerializedName(PAYMENT_METHOD_NAME)
    @Basic
    private final Long paymentMethodId;
    /**
     * The track data goes out under the JSON key "paycardId", not under its field name.
     */
    @SerializedName(TRACK_DATA_STRING_WRAPPER_NAME)
    @Basic
    private final TrackDataStringWrapper trackDataStringWrapper;

    public PaycardFPMSGuestFilter(Long orderId, Long paymentMethodId, TrackDataStringWrapper trackDataStringWrapper) {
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
