/*
 * Guest record mapped from JSON and shown by guest name: room, name, facility, reservation, order
 * and payment method ids, a paycard id and a byte payload. OperaPayment.copyFromGuest reads room,
 * name, payload and paycard id from it to fill a payment.
 */
package hr.taltalix.pos.domain.commons;

import com.google.gson.annotations.SerializedName;

 public class OperaGuest extends AbstractPersistentObject implements Displayable {
      /**
       * JSON keys for the fields below; OperaPayment uses the same spelling for room number, guest
       * name and payload.
       */
      public static final String ROOM_NUMBER_NAME = "roomNumber";
      public static final String GUEST_NAME_NAME = "guestName";
      public static final String ORDER_ID_NAME = "orderId";
      public static final String PAYMENT_METHOD_ID_NAME = "paymentMethodId";
      public static final String ADDITIONAL_INFORMATION_NAME = "additionalInformation";
      public static final String ACCOMODATION_FACILITY_NAME = "accomodationFacility";
      public static final String RESERVATION_ID_NAME = "reservationId";

      public static final String PAYCARD_ID_NAME = "paycardId";
  @SerializedName(PAYCARD_ID_NAME)
     private String paycardId;

     @SerializedName(ROOM_NUMBER_NAME)
     private String roomNumber;
     @SerializedName(GUEST_NAME_NAME)
     private String guestName;
     @SerializedName(ORDER_ID_NAME)
     private Long orderId;
     @SerializedName(PAYMENT_METHOD_ID_NAME)
     private Long paymentMethodId;
     @SerializedName(ADDITIONAL_INFORMATION_NAME)
     private Byte[] additionalInformation;
     @SerializedName(ACCOMODATION_FACILITY_NAME)
     private String accomodationFacility;
     @SerializedName(RESERVATION_ID_NAME)
     private Integer reservationId;

     /**
      * Leaves every field null for filling from JSON or setters.
      */
     public OperaGuest() {
     }

     /**
      * Sets only room, name and facility; the ids, paycard id and payload stay null.
      */
     public OperaGuest(String roomNumber, String guestName, String accomodationFacility) {
         this.roomNumber = roomNumber;
         this.guestName = guestName;
         this.accomodationFacility = accomodationFacility;
     }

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

     public Long getOrderId() {
         return orderId;
     }

     public void setOrderId(Long orderId) {
         this.orderId = orderId;
     }

     public Long getPaymentMethodId() {
         return paymentMethodId;
     }

     public void setPaymentMethodId(Long paymentMethodId) {
         this.paymentMethodId = paymentMethodId;
     }

     /**
      * Returns the stored array itself, so a caller's changes to it show through here.
      */
     public Byte[] getAdditionalInformation() {
         return additionalInformation;
     }

     public void setAdditionalInformation(Byte[] additionalInformation) {
         this.additionalInformation = additionalInformation;
     }

     /**
      * Facility and reservation id have no setters; they come from the constructor or JSON.
      */
     public String getAccomodationFacility() {
         return accomodationFacility;
     }

     public Integer getReservationId() {
        return reservationId;
     }

     /**
      * Display text is the guest name, and toString returns the same, so both are null when no
      * name is set.
      */
     @Override
    public String screenDisplay() {
        return getGuestName();
    }
    @Override
    public String toString() {
        return screenDisplay();
    }

     public String getPaycardId() {
         return paycardId;
     }
 }
