/*
 * Abstract base for payment methods, carrying identity, fiscal data, totals, tip, discount and
 * price-list links, mapped for Gson by @SerializedName and for JPA by column annotations.
 * Subclasses supply deepCopy, showActivity and paymentValidation; doPaymentAction uses
 * showActivity to choose which of two callbacks receives the payment type. Equality and hashing
 * rest only on identifier, so it must be set before a payment is compared or put into a set or
 * map. setLoyaltyData builds a new discount from the current one plus the given loyalty data.
 */
package hr.taltalix.pos.domain.commons;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.gson.annotations.SerializedName;

import hr.taltalix.pos.domain.commons.gsonHelper.TypeIdentificator;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.OneToMany;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * With TABLE_PER_CLASS, JPA maps each concrete subclass to its own table that repeats every
 * inherited column.
 */
@SuppressWarnings("unused")
@Inheritance(strategy = InheritanceType.TABLE_PER_CLASS)
public abstract class Payment implements Serializable, Displayable {
    public static final String AUTHORIZED_AMOUNT = "authorizedAmount";
    public static final String PAYMENT_TYPE = "PAYMENT_TYPE";
    public static final String NAME = "NAME";
    public static final String IDENTIFIER = "IDENTIFIER";
    public static final String FISCAL_NAME = "FISCAL_NAME";
    public static final String FISCAL_IDENTIFIER = "FISCAL_IDENTIFIER";
    public static final String FISCALIZATION_REQUIRED = "FISCALIZATION_REQUIRED";
    public static final String ID = "ID";
    public static final String CAN_BE_COMBINED_NAME = "canBeCombined";
    public static final int CASH_PLUGIN = 0;
    public static final String DISCOUNT_NAME = "discount";
    public static final String ORDINAL_NUMBER_NAME = "ordinalNumber";
    public static final String TOTAL_NAME = "total";
    public static final String NAME_NAME = "name";
    public static final String TIP_PAYMENT_NAME = "tipPayment";
    public static final String TIP_NAME = "tip";
    public static final String ID_NAME = "id";
    public static final String IDENTIFIER_NAME = "identifier";
    public static final String FISCAL_IDENTIFIER_NAME = "fiscalIdentifier";
    public static final String FISCALIZATION_REQUIRED_NAME = "fiscalizationRequired";
    public static final String FISCAL_NAME_NAME = "fiscalName";
    public static final String PAYMENT_TYPE_NAME = "paymentType";
    public static final String PAYMENT_PRICE_LISTS_NAME = "paymentPriceLists";
    public static final String SECONDARY_PAYMENTS_LIST_NAME = "secondaryPaymentsList";
    private static final String CAN_BE_TIPPED_NAME = "canBeTipped";
    private static final String PREFFERED_PAYMENT_NAME = "isPreffered";
    private static final String PAID_NAME = "isPaid";
    private static final String PLUGIN_TIP_NAME = "pluginTip";
    private static final String TERMINAL_NAME = "terminalName";
    private static final String EXTERNAL_RBR = "externalRbr";

    @SerializedName(ORDINAL_NUMBER_NAME)
    private Long ordinalNumber;

    @SerializedName(SECONDARY_PAYMENTS_LIST_NAME)
    private List<Payment> secondaryPaymentList;

    private LoyaltyData loyaltyData;

    @SerializedName(TOTAL_NAME)
    private BigDecimal total;

    /**
     * Database key generated by JPA; the copy constructor copies it, so a copy carries the same
     * id.
     */
    @SerializedName(ID_NAME)
    @Id
    @GeneratedValue
    @Column(name = ID, nullable = false)
    private Long id;

    /**
     * Unique, non-null and at least two characters long; equals, hashCode and screenDisplay all
     * read it.
     */
    @SerializedName(IDENTIFIER_NAME)
    @Basic
    @Column(name = IDENTIFIER, nullable = false, unique = true)
    @NotNull
    @Size(min = 2)
    private String identifier;

    @SerializedName(NAME_NAME)
    @Basic
    @Column(name = NAME, nullable = false)
    @NotNull
    @Size(min = 2)
    private String name;

    /**
     * The fiscal fields need only one character, unlike identifier and name, which need two.
     */
    @SerializedName(FISCAL_IDENTIFIER_NAME)
    @Basic
    @Column(name = FISCAL_IDENTIFIER, nullable = false)
    @NotNull
    @Size(min = 1)
    private String fiscalIdentifier;

    @SerializedName(FISCAL_NAME_NAME)
    @Basic
    @Column(name = FISCAL_NAME, nullable = false)
    @NotNull
    @Size(min = 1)
    private String fiscalName;

    @SerializedName(FISCALIZATION_REQUIRED_NAME)
    @Basic
    @Column(name = FISCALIZATION_REQUIRED, nullable = false)
    @NotNull
    private Boolean fiscalizationRequired;

    /**
     * Stored as a plain string rather than as the PaymentType enum; this is the value
     * doPaymentAction passes to its callbacks.
     */
    @SerializedName(PAYMENT_TYPE_NAME)
    @TypeIdentificator
    @Basic
    @Column(name = PAYMENT_TYPE, nullable = false)
    @NotNull
    private String paymentType;

    /**
     * One-to-many link through PaymentPriceList join rows.
     */
    @SerializedName(PAYMENT_PRICE_LISTS_NAME)
    @OneToMany
    private List<PaymentPriceList> paymentPriceLists;

    @SerializedName(DISCOUNT_NAME)
    private Discount discount;

    /**
     * PaycardPayment forces this to false; otherwise it stays null unless set or deserialized.
     */
    @SerializedName(CAN_BE_COMBINED_NAME)
    private Boolean canBeCombined;

    @SerializedName(TERMINAL_NAME)
    private String terminalName;

    @SerializedName(EXTERNAL_RBR)
    private String externalRbr;

    /**
     * The tip is itself a Payment, so Gson serializes it as a nested object of the same shape.
     */
    @SerializedName(TIP_PAYMENT_NAME)
    private Payment tipPayment;

    @SerializedName(TIP_NAME)
    private BigDecimal tip;

    @SerializedName(CAN_BE_TIPPED_NAME)
    private Boolean canBeTipped;

    /**
     * JSON key is "isPreffered"; with no setter, this class fills the value only through
     * deserialization.
     */
    @SerializedName(PREFFERED_PAYMENT_NAME)
    private Boolean preferedPayment;

    @SerializedName(PAID_NAME)
    private Boolean paid;

    /**
     * Has only a getter, so it is filled only by deserialization.
     */
    @SerializedName(PLUGIN_TIP_NAME)
    private Integer pluginTip;

    /**
     * Kept as a string, unlike total and tip, which are BigDecimal.
     */
    @SerializedName(AUTHORIZED_AMOUNT)
    private String authorizedAmount;

    /**
     * Leaves every field null, including identifier, which equals and hashCode need.
     */
    public Payment() {
    }


    /**
     * Copies only some fields. ordinalNumber, discount, canBeCombined, canBeTipped, paid,
     * pluginTip, loyaltyData and secondaryPaymentList stay null, so a copy taken for a tip carries
     * no discount. The price list and the tip payment are shared by reference, not cloned.
     */
    public Payment(Payment payment) {
        // Copying id and identifier means the copy equals the original whenever both are the same
        // class.
        this.id = payment.id;
        this.identifier = payment.identifier;
        this.name = payment.name;
        this.fiscalIdentifier = payment.fiscalIdentifier;
        this.fiscalName = payment.fiscalName;
        this.total = payment.total;
        this.fiscalizationRequired = payment.fiscalizationRequired;
        this.paymentType = payment.paymentType;
        this.paymentPriceLists = payment.paymentPriceLists;
        this.terminalName = payment.terminalName;
        this.externalRbr = payment.externalRbr;
        this.tipPayment = payment.tipPayment;
        this.tip = payment.tip;
        this.authorizedAmount = payment.authorizedAmount;
    }

    /**
     * Sets only identifier and name; every other field, the non-null fiscal columns included,
     * stays null until set.
     */
    public Payment(String identifier, String name) {
        this.identifier = identifier;
        this.name = name;
    }

    public Long getOrdinalNumber() {
        return ordinalNumber;
    }

    public void setOrdinalNumber(Long ordinalNumber) {
        this.ordinalNumber = ordinalNumber;
    }

    public List<Payment> getSecondaryPaymentList() {
        return secondaryPaymentList;
    }

    public void setSecondaryPaymentList(List<Payment> secondaryPaymentList) {
        this.secondaryPaymentList = secondaryPaymentList;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFiscalIdentifier() {
        return fiscalIdentifier;
    }

    public void setFiscalIdentifier(String fiscalIdentifier) {
        this.fiscalIdentifier = fiscalIdentifier;
    }

    public String getFiscalName() {
        return fiscalName;
    }

    public void setFiscalName(String fiscalName) {
        this.fiscalName = fiscalName;
    }

    public Boolean getFiscalizationRequired() {
        return fiscalizationRequired;
    }

    public void setFiscalizationRequired(Boolean fiscalizationRequired) {
        this.fiscalizationRequired = fiscalizationRequired;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public List<PaymentPriceList> getPaymentPriceLists() {
        return paymentPriceLists;
    }

    public void setPaymentPriceLists(List<PaymentPriceList> paymentPriceLists) {
        this.paymentPriceLists = paymentPriceLists;
    }

    public Discount getDiscount() {
        return discount;
    }

    public void setDiscount(Discount discount) {
        this.discount = discount;
    }

    public Boolean getCanBeCombined() {
        return canBeCombined;
    }

    public void setCanBeCombined(Boolean canBeCombined) {
        this.canBeCombined = canBeCombined;
    }

    public Boolean isPreferedPayment() {
        return preferedPayment;
    }

    public void setPaid(Boolean isPaid) {
        this.paid = isPaid;
    }

    public Boolean isPaid() {
        return paid;
    }

    public Payment getTipPayment() {
        return tipPayment;
    }

    public void setTipPayment(Payment tipPayment) {
        this.tipPayment = tipPayment;
    }

    public BigDecimal getTip() {
        return tip;
    }

    public void setTip(BigDecimal tip) {
        this.tip = tip;
    }

    public Boolean getCanBeTipped() {
        return canBeTipped;
    }

    public void setCanBeTipped(Boolean canBeTipped) {
        this.canBeTipped = canBeTipped;
    }

    public Integer getPluginTip() {
        return pluginTip;
    }

    public String getTerminalName() {
        return terminalName;
    }

    public void setTerminalName(String terminalName) {
        this.terminalName = terminalName;
    }

    public String getExternalRbr() {
        return externalRbr;
    }

    public void setExternalRbr(String externalRbr) {
        this.externalRbr = externalRbr;
    }

    public String getAuthorizedAmount() {
        return authorizedAmount;
    }

    public void setAuthorizedAmount(String authorizedAmount) {
        this.authorizedAmount = authorizedAmount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares with getClass, not instanceof, so payments of two different subclasses are
        // never equal even when their identifiers match.
        if (o == null || getClass() != o.getClass()) return false;

        Payment payment = (Payment) o;

        // Throws NullPointerException if this identifier is null; all other fields are ignored, so
        // two payments with identifier "C1" but different totals are equal.
        if (!identifier.equals(payment.identifier)) return false;

        return true;
    }

    public static Payment createAgencyPayment() {
        return new AgencyPayment();
    }

    @Override
    public int hashCode() {
        // Hashes identifier alone, matching equals; a null identifier throws here as well.
        return identifier.hashCode();
    }

    @Override
    public String toString() {
        return screenDisplay();
    }

    @Override
    public String screenDisplay() {
        // Identifier "C1" and name "Card" give "C1 - Card"; a null part prints as "null".
        return String.format("%s - %s", identifier, name);
    }

    /**
     * Exactly one callback runs, with the payment type, and its boolean result is discarded. For
     * PaycardPayment showActivity is false, so elsePredicate runs.
     */
    public void doPaymentAction(final Predicate<String> predicate, final Predicate<String> elsePredicate) {
        if (showActivity()) {
            predicate.apply(getPaymentType());
        } else elsePredicate.apply(getPaymentType());
    }

    /**
     * Returns false at the first null argument and true otherwise, including for no arguments;
     * checkForNulls("a", null, "b") stops at the second argument.
     */
    protected Boolean checkForNulls(Object ... args) {
        for (Object obj : args) {
            if (!Optional.fromNullable(obj).isPresent()) {
                return false;
            }
        }
        return true;
    }

    public LoyaltyData getLoyaltyData() {
        return loyaltyData;
    }

    public void setLoyaltyData(LoyaltyData loyaltyData) {
        // Replaces discount with a new one built from the current discount and the given loyalty
        // data; a null current discount is handed to the builder as is.
        this.discount = Discount.DiscountBuilder
                                .aDiscountBuilder()
                                .withDiscount(discount)
                                .withLoyaltyData(loyaltyData)
                                .build();
    }

    /**
     * Subclasses return a copy; PaycardPayment builds it through its copy constructor, which also
     * carries its own fields.
     */
    public abstract Payment deepCopy();

    /**
     * Chooses which callback runs in doPaymentAction.
     */
    protected abstract Boolean showActivity();

    /**
     * PaycardPayment always returns true here.
     */
    public abstract Boolean paymentValidation();

}
