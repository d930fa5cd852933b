/*
 * Guest record with a room number, a guest name and extra information held as a Byte array, plus
 * an order id and a payment method id. The two ids have setters only, so this class writes them
 * but never reads them back.
 */
package hr.taltalix.pos.domain.commons;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProtelGuest implements Serializable {

    public static final String ROOM_NUMBER_NAME = "roomNumber";
    public static final String GUEST_NAME_NAME = "guestName";
    public static final String ADDITIONAL_INFORMATION_NAME = "additionalInformation";
    public static final String ORDER_ID_NAME = "orderId";
    public static final String PAYMENT_METHOD_ID_NAME = "paymentMethodId";

    @SerializedName(ROOM_NUMBER_NAME)
    private String roomNumber;

    @SerializedName(GUEST_NAME_NAME)
    private String guestName;

    /**
     * Boxed Byte[] rather than byte[], so each element is an object that may be null; Gson maps it
     * from a JSON array of numbers.
     */
    @SerializedName(ADDITIONAL_INFORMATION_NAME)
    private Byte[] additionalInformation;

    @SerializedName(ORDER_ID_NAME)
    private Long orderId;

    @SerializedName(PAYMENT_METHOD_ID_NAME)
    private Long paymentMethodId;

    public String getRoomNumber() {
        return roomNumber;
    }

    public void setRoomNumber(String roomNumber) {
        this.roomNumber = roomNumber;
    }

    public String getGuestName() {
        return guestName;
    }

    public void setGuestName(String guestName) {
        this.guestName = guestName;
    }

    public Byte[] getAdditionalInformation() {
        return additionalInformation;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public void setPaymentMethodId(Long paymentMethodId) {
        this.paymentMethodId = paymentMethodId;
    }

    @Override
    public String toString() {
        // Shows the room, a dash and the name, for example "101 - " followed by the guest name. A
        // missing part prints as null.
        return roomNumber + " - " + guestName;
    }
}
