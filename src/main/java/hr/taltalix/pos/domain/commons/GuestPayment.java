/*
 * Payment subtype charged to a guest, carrying accommodation facility, accommodation unit and
 * guest ids. Each id is a non-null column and a Gson field named by the constant pairs. deepCopy
 * builds a new instance through the copy constructor, which copies the Payment part before the
 * three ids. The overrides give Payment the GUEST type name, the activity flag and a validation
 * hook.
 */
package hr.taltalix.pos.domain.commons;

import com.google.gson.annotations.SerializedName;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.validation.constraints.NotNull;

/**
 * The GUEST discriminator selects this subtype, and getPaymentType returns the matching
 * PaymentType.GUEST name.
 */
@DiscriminatorValue("GUEST")
public class GuestPayment extends Payment {

    /**
     * The first constant of each pair is the column name and the second is the JSON key; both are
     * spelled accomodation.
     */
    public static final String ACCOMODATION_FACILITY_ID = "ACCOMODATION_FACILITY_ID";
    public static final String ACCOMODATION_FACILITY_ID_NAME = "accomodationFacilityId";
    @Basic
    @Column(name = ACCOMODATION_FACILITY_ID, nullable = false)
    @NotNull
    @SerializedName(ACCOMODATION_FACILITY_ID_NAME)
    private Long accomodationFacilityId;

    public static final String ACCOMODATION_UNIT_ID = "ACCOMODATION_UNIT_ID";
    public static final String ACCOMODATION_UNIT_ID_NAME = "accomodationUnitId";
    @Basic
    @Column(name = ACCOMODATION_UNIT_ID, nullable = false)
    @NotNull
    @SerializedName(ACCOMODATION_UNIT_ID_NAME)
    private Long accomodationUnitId;

    public static final String GUEST_ID = "GUEST_ID";
    public static final String GUEST_ID_NAME = "guestId";
    @Basic
    @Column(name = GUEST_ID, nullable = false)
    @NotNull
    @SerializedName(GUEST_ID_NAME)
    private Long guestId;

    public GuestPayment() {
        super();
    }

    /**
     * Copy constructor used by deepCopy; the Payment part is copied through super, and the guest ids are copied when the source is a GuestPayment.
     */
    public GuestPayment(Payment payment) {
        super(payment);
        if (payment instanceof GuestPayment) {
            GuestPayment guestPayment = (GuestPayment) payment;
            this.accomodationFacilityId = guestPayment.accomodationFacilityId;
            this.accomodationUnitId = guestPayment.accomodationUnitId;
            this.guestId = guestPayment.guestId;
        }
    }

    /**
     * The ids are immutable Long values, so sharing them leaves the copy independent of the
     * source.
     */
    @Override
    public Payment deepCopy() {
        return new GuestPayment(this);
    }

    public Long getAccomodationFacilityId() {
        return accomodationFacilityId;
    }

    public void setAccomodationFacilityId(Long accomodationFacilityId) {
        this.accomodationFacilityId = accomodationFacilityId;
    }

    public Long getAccomodationUnitId() {
        return accomodationUnitId;
    }

    public void setAccomodationUnitId(Long accomodationUnitId) {
        this.accomodationUnitId = accomodationUnitId;
    }

    public Long getGuestId() {
        return guestId;
    }

    public void setGuestId(Long guestId) {
        this.guestId = guestId;
    }

    @Override
    public String getPaymentType() {
        return PaymentType.GUEST.name();
    }

    @Override
    protected Boolean showActivity() {
        return true;
    }

    /**
     * Only the facility and guest ids go to checkForNulls; accomodationUnitId is not part of this
     * check.
     */
    @Override
    public Boolean paymentValidation() {
        return checkForNulls(accomodationFacilityId, guestId);
    }

}
