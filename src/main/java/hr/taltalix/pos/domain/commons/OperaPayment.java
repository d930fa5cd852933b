/*
 * Payment charged to a guest's room: organization unit, room number, guest name, paycard id and a
 * byte payload, mapped for Gson, for JPA under discriminator OPERA, and for bean validation. Guest
 * fields are filled from an OperaGuest by copyFromGuest, copies come from deepCopy, and
 * paymentValidation checks the three required values.
 */
package hr.taltalix.pos.domain.commons;

import com.google.gson.annotations.SerializedName;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

@DiscriminatorValue("OPERA")
public class OperaPayment extends Payment {
    public static final String ROOM_NUMBER_NAME = "roomNumber";
    public static final String GUEST_NAME_NAME = "guestName";
    public static final String ORGANIZATION_UNIT_ID_NAME = "organizationUnitId";
    public static final String ADDITIONAL_INFORMATION_NAME = "additionalInformation";
    public static final String ORGANIZATION_UNIT_ID = "ORGANIZATION_UNIT_ID";
    public static final String ROOM_NUMBER = "ROOM_NUMBER";
    public static final String GUEST_NAME = "GUEST_NAME";
    public static final String ADDITIONAL_INFORMATION = "ADDITIONAL_INFORMATION";

    /**
     * Each required field is non-null in its column and for validation; room number needs at least
     * one character, guest name two and the payload one element.
     */
    @SerializedName(ORGANIZATION_UNIT_ID_NAME)
    @Basic
    @Column(name = ORGANIZATION_UNIT_ID, nullable = false)
    @NotNull
    private Long organizationUnitId;

    @SerializedName(ROOM_NUMBER_NAME)
    @Basic
    @Column(name = ROOM_NUMBER, nullable = false)
    @NotNull
    @Size(min = 1)
    private String roomNumber;

    @SerializedName(GUEST_NAME_NAME)
    @Basic
    @Column(name = GUEST_NAME, nullable = false)
    @NotNull
    @Size(min = 2)
    private String guestName;

    @SerializedName(ADDITIONAL_INFORMATION_NAME)
    @Basic
    @Column(name = ADDITIONAL_INFORMATION, nullable = false)
    @NotNull
    @Size(min = 1)
    private Byte[] additionalInformation;

    @SerializedName("paycardId")
    private String paycardId;


    public OperaPayment() {
    }

    /**
     * Copies base fields through the Payment constructor and the Opera fields only when the source
     * is an OperaPayment, otherwise they stay null; the payload array is cloned so the copy owns
     * its own array.
     */
    public OperaPayment(Payment original) {
        super(original);
        if (original instanceof OperaPayment) {
            OperaPayment opera = (OperaPayment) original;
            this.organizationUnitId = opera.organizationUnitId;
            this.roomNumber = opera.roomNumber;
            this.guestName = opera.guestName;
            this.additionalInformation = opera.additionalInformation == null ? null : opera.additionalInformation.clone();
            this.paycardId = opera.paycardId;
        }
    }

    @Override
    public Payment deepCopy() {
        return new OperaPayment(this);
    }

    /**
     * Does not set organizationUnitId, which comes from setOrganizationUnitId; the payload array
     * is shared with the guest, not cloned.
     */
    public void copyFromGuest(OperaGuest guest) {
        this.roomNumber = guest.getRoomNumber();
        this.guestName = guest.getGuestName();
        this.additionalInformation = guest.getAdditionalInformation();
        this.paycardId = guest.getPaycardId();
    }

    public Long getOrganizationUnitId() {
        return organizationUnitId;
    }

    public void setOrganizationUnitId(Long organizationUnitId) {
        this.organizationUnitId = organizationUnitId;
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

    public Byte[] getAdditionalInformation() {
        return additionalInformation;
    }

    public void setAdditionalInformation(Byte[] additionalInformation) {
        this.additionalInformation = additionalInformation;
    }

    public String getPaycardId() {
        return paycardId;
    }

    /**
     * Always OPERA, whatever the base class holds.
     */
    @Override
    public String getPaymentType() {
        return PaymentType.OPERA.name();
    }

    @Override
    protected Boolean showActivity() {
        return Boolean.TRUE;
    }

    /**
     * Passes organization unit, room number and guest name to checkForNulls; payload and paycard
     * id are not checked here.
     */
    @Override
    public Boolean paymentValidation() {
        return checkForNulls(this.organizationUnitId, this.roomNumber, this.guestName);

    }
}
