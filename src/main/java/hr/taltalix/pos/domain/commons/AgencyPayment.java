/*
 * Payment subtype for an agency payment that carries arrangement, agency and organization unit
 * ids. Each id is a non-null column and a Gson field, named by the constant pairs above it.
 * deepCopy builds a new instance through the copy constructor, which lets Payment copy its part
 * before the three ids are copied. The overrides give Payment the type name, the activity flag and
 * the validation hook.
 */
package hr.taltalix.pos.domain.commons;

import com.google.gson.annotations.SerializedName;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.validation.constraints.NotNull;

/**
 * The AGENCY discriminator selects this subtype, and getPaymentType returns the matching
 * PaymentType.AGENCY name.
 */
@DiscriminatorValue("AGENCY")
public class AgencyPayment extends Payment {

    public static final String ARRANGEMENT_ID = "ARRANGEMENT_ID";
    public static final String ARRANGEMENT_ID_NAME = "arrangementId";
    @Basic
    @Column(name = ARRANGEMENT_ID, nullable = false)
    @NotNull
    @SerializedName(ARRANGEMENT_ID_NAME)
    private Long arrangementId;

    /**
     * AGENCY_NAME holds the JSON key agencyId, and AGENCY_ID holds the column name.
     */
    public static final String AGENCY_ID = "AGENCY_ID";
    public static final String AGENCY_NAME = "agencyId";
    @Basic
    @Column(name = AGENCY_ID, nullable = false)
    @NotNull
    @SerializedName(AGENCY_NAME)
    private Long agencyId;

    public static final String ORGANIZATION_UNIT_ID = "ORGANIZATION_UNIT_ID";
    public static final String ORGANIZATION_UNIT_ID_NAME = "organizationUnitId";
    @Basic
    @Column(name = ORGANIZATION_UNIT_ID, nullable = false)
    @NotNull
    @SerializedName(ORGANIZATION_UNIT_ID_NAME)
    private Long organizationUnitId;

    public AgencyPayment() {
        super();
    }

    /**
     * Copy constructor used by deepCopy; the Payment part is handed on, and the ids declared
     * here are copied when the source is an AgencyPayment.
     */
    public AgencyPayment(Payment payment) {
        super(payment);
        if (payment instanceof AgencyPayment) {
            AgencyPayment source = (AgencyPayment) payment;
            this.arrangementId = source.arrangementId;
            this.agencyId = source.agencyId;
            this.organizationUnitId = source.organizationUnitId;
        }
    }

    /**
     * The ids are immutable Long values, so copying the references gives an independent copy.
     */
    @Override
    public Payment deepCopy() {
        return new AgencyPayment(this);
    }

    public Long getOrganizationUnitId() {
        return organizationUnitId;
    }

    public void setOrganizationUnitId(Long organizationUnitId) {
        this.organizationUnitId = organizationUnitId;
    }

    public Long getAgencyId() {
        return agencyId;
    }

    public void setAgencyId(Long agencyId) {
        this.agencyId = agencyId;
    }

    public Long getArrangementId() {
        return arrangementId;
    }

    public void setArrangementId(Long arrangementId) {
        this.arrangementId = arrangementId;
    }

    @Override
    public String getPaymentType() {
        return PaymentType.AGENCY.name();
    }

    @Override
    protected Boolean showActivity() {
        return true;
    }

    /**
     * Only the organization unit and agency ids go to checkForNulls; arrangementId is left out of
     * this check.
     */
    @Override
    public Boolean paymentValidation() {
        return checkForNulls(organizationUnitId, agencyId);
    }

}
