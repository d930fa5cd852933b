/*
 * Payment subtype for an address-based payment that carries arrangement, address and organization
 * unit ids. Each id is mapped as a non-null column and a Gson field, and the paired string
 * constants keep both names in one place. deepCopy goes through the copy constructor: Payment
 * first copies its own state, then the three ids are copied. The overrides supply the type name,
 * the activity flag and the validation hook that Payment asks each subtype for.
 */
package hr.taltalix.pos.domain.commons;

import com.google.gson.annotations.SerializedName;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.validation.constraints.NotNull;

/**
 * Rows carrying the discriminator ADDRESS load as this subtype, and getPaymentType reports the
 * matching PaymentType.ADDRESS name.
 */
@DiscriminatorValue("ADDRESS")
public class AddressPayment extends Payment {

    /**
     * The first constant is the column name and the second is the JSON key; the annotations below
     * read both.
     */
    public static final String ARRANGEMENT_ID = "ARRANGEMENT_ID";
    public static final String ARRANGEMENT_ID_NAME = "arrangementId";
    @Basic
    @Column(name = ARRANGEMENT_ID, nullable = false)
    @NotNull
    @SerializedName(ARRANGEMENT_ID_NAME)
    private Long arrangementId;

    public static final String ADDRESS_ID = "ADDRESS_ID";
    public static final String ADDRESS_ID_NAME = "addressId";
    @Basic
    @Column(name = ADDRESS_ID, nullable = false)
    @NotNull
    @SerializedName(ADDRESS_ID_NAME)
    private Long addressId;

    public static final String ORGANIZATION_UNIT_ID = "ORGANIZATION_UNIT_ID";
    public static final String ORGANIZATION_UNIT_ID_NAME = "organizationUnitId";
    @Basic
    @Column(name = ORGANIZATION_UNIT_ID, nullable = false)
    @NotNull
    @SerializedName(ORGANIZATION_UNIT_ID_NAME)
    private Long organizationUnitId;

    public AddressPayment() {
        super();
    }

    /**
     * Copy constructor used by deepCopy; it passes the source to Payment, and copies the three ids
     * declared here when the source is an AddressPayment.
     */
    public AddressPayment(Payment payment) {
        super(payment);
        if (payment instanceof AddressPayment) {
            AddressPayment source = (AddressPayment) payment;
            this.arrangementId = source.arrangementId;
            this.addressId = source.addressId;
            this.organizationUnitId = source.organizationUnitId;
        }
    }

    /**
     * The ids are immutable Long values, so sharing them between copy and source keeps the copy
     * independent.
     */
    @Override
    public Payment deepCopy() {
        return new AddressPayment(this);
    }

    public Long getOrganizationUnitId() {
        return organizationUnitId;
    }

    public void setOrganizationUnitId(Long organizationUnitId) {
        this.organizationUnitId = organizationUnitId;
    }

    public Long getAddressId() {
        return addressId;
    }

    public void setAddressId(Long addressId) {
        this.addressId = addressId;
    }

    public Long getArrangementId() {
        return arrangementId;
    }

    public void setArrangementId(Long arrangementId) {
        this.arrangementId = arrangementId;
    }

    @Override
    public String getPaymentType() {
        return PaymentType.ADDRESS.name();
    }

    @Override
    protected Boolean showActivity() {
        return true;
    }

    /**
     * Only the organization unit and address ids go to checkForNulls; arrangementId is not part of
     * this check.
     */
    @Override
    public Boolean paymentValidation() {
        return checkForNulls(organizationUnitId, addressId);
    }

}
