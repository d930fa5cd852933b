/*
 * Payment subtype for a card payment. It holds the organization unit, the cardholder name, the
 * expiry timestamp and the card number as required columns. It also holds a customer id, terminal
 * data and a service type, which carry only Gson names. deepCopy uses the copy constructor, and
 * that constructor gives the copy its own Date so that later changes to one payment's expiry do
 * not reach the other. Validation for this subtype accepts every instance.
 */
package hr.taltalix.pos.domain.commons;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.hibernate.validator.constraints.NotEmpty;

@DiscriminatorValue("CARD")
public class CardPayment extends Payment {

    public static final String ORGANIZATION_UNIT_ID = "ORGANIZATION_UNIT_ID";
    public static final String ORGANIZATION_UNIT_ID_NAME = "organizationUnitId";
    @Basic
    @Column(name = ORGANIZATION_UNIT_ID, nullable = false)
    @NotNull
    @SerializedName(ORGANIZATION_UNIT_ID_NAME)
    private Long organizationUnitId;

    /**
     * The name is validated as non-empty and at least two characters long, so a single-letter
     * value fails bean validation.
     */
    public static final String NAME_SURNAME = "NAME_SURNAME";
    public static final String NAME_SURNAME_NAME = "nameSurname";
    @Basic
    @Column(name = NAME_SURNAME, nullable = false)
    @Size(min = 2)
    @NotEmpty
    @SerializedName(NAME_SURNAME_NAME)
    private String nameSurname;

    /**
     * The column name is the literal VALID_UNITL as spelled; changing the string changes the
     * mapped column, while the JSON key stays validUntil.
     */
    public static final String VALID_UNITL = "VALID_UNITL";
    public static final String VALID_UNTIL_NAME = "validUntil";
    @Basic
    @Column(name = VALID_UNITL, nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    @NotNull
    @SerializedName(VALID_UNTIL_NAME)
    private Date validUntil;

    public static final String CARD_NUMBER = "CARD_NUMBER";
    public static final String CARD_NUMBER_NAME = "cardNumber";
    @Basic
    @Column(name = CARD_NUMBER, nullable = false)
    @NotNull
    @SerializedName(CARD_NUMBER_NAME)
    private Long cardNumber;

    public static final String CUSTOMER_ID_NAME = "customerId";
    @SerializedName(CUSTOMER_ID_NAME)
    @Basic
    private Long customerId;

    /**
     * terminalData and serviceType have only Gson key names: terminal and serviceType.
     */
    public static final String TERMINAL = "terminal";
    @SerializedName(TERMINAL)
    private String terminalData;

    public static final String SERVICE_TYPE = "serviceType";
    @SerializedName(SERVICE_TYPE)
    private String serviceType;

    public CardPayment() {
        super();
    }

    /**
     * Copy constructor used by deepCopy; card fields declared here are copied when the source is a CardPayment.
     */
    public CardPayment(Payment payment) {
        super(payment);
        if (payment instanceof CardPayment) {
            CardPayment other = (CardPayment) payment;
            this.organizationUnitId = other.organizationUnitId;
            this.nameSurname = other.nameSurname;
            // Date is mutable, so the copy gets a fresh Date with the same millisecond value; a
            // null expiry stays null.
            this.validUntil = other.validUntil == null ? null : new Date(other.validUntil.getTime());
            this.cardNumber = other.cardNumber;
            this.customerId = other.customerId;
            this.terminalData = other.terminalData;
            this.serviceType = other.serviceType;
        }
    }

    /**
     * Returns a new CardPayment; every field except validUntil is an immutable String or Long and
     * is shared.
     */
    @Override
    public Payment deepCopy() {
        return new CardPayment(this);
    }

    public Long getOrganizationUnitId() {
        return organizationUnitId;
    }

    public void setOrganizationUnitId(Long organizationUnitId) {
        this.organizationUnitId = organizationUnitId;
    }

    public String getNameSurname() {
        return nameSurname;
    }

    public void setNameSurname(String nameSurname) {
        this.nameSurname = nameSurname;
    }

    public Date getValidUntil() {
        return validUntil;
    }

    public void setValidUntil(Date validUntil) {
        this.validUntil = validUntil;
    }

    public Long getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(Long cardNumber) {
        this.cardNumber = cardNumber;
    }

    /**
     * customerId has a setter but no getter here.
     */
    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public void setTerminalData(String terminalData) {
        this.terminalData = terminalData;
    }

    public String getTerminalData() {
        return terminalData;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getServiceType() {
        return serviceType;
    }

    @Override
    public String getPaymentType() {
        return PaymentType.CARD.name();
    }

    @Override
    protected Boolean showActivity() {
        return true;
    }

    /**
     * Returns true for every card payment, whatever fields are set.
     */
    @Override
    public Boolean paymentValidation() {
        return true;  //TODO check if all needed data is set
    }

}
