/*
 * Extends AbstractOrder with fiscal codes (zki, jir), a list of payments, two tax totals and tip
 * settings. The constants serve as Gson JSON keys and JPA column names, so renaming one changes
 * the wire or table format. A receipt is built empty or copied from another receipt, and pay then
 * records who settled it. Equality and hashing extend the superclass with the jir, and isConcured
 * lets list filters match on the identifier or the total.
 */
package hr.taltalix.pos.domain.commons;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.ManyToOne;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

public class Receipt extends AbstractOrder implements Filterable {

    public static final String PAYMENT_NAME = "payment";
    public static final String JIR_NAME = "jir";
    public static final String ZKI_NAME = "zki";
    public static final String JIR = "JIR";
    public static final String ZKI = "ZKI";
    public static final String PAYMENT = "PAYMENT";
    public static final String TIP_NAME = "tip";
    public static final String CAN_ADD_TIP_NAME = "canAddTip";
    public static final String CHANGEABLE_PAYMENT_NAME = "changeablePaymentType";
    public static final String TIP_PLUGIN_TYPE = "tipPluginType";

    /**
     * These four tip and payment-type settings have getters only and nothing in this class assigns
     * them. As Boolean and Long wrappers they stay null when absent from the input.
     */
    @SerializedName(CAN_ADD_TIP_NAME)
    protected Boolean canAddTip;

    @SerializedName(CHANGEABLE_PAYMENT_NAME)
    protected Boolean changeablePaymentType;

    @SerializedName(TIP_NAME)
    protected BigDecimal tip;

    @SerializedName(TIP_PLUGIN_TYPE)
    protected Long tipPluginType;

    @Basic
    @SerializedName(ZKI_NAME)
    @Column(name = ZKI, nullable = false)
    @NotNull
    private String zki;

    @SerializedName(JIR_NAME)
    @Basic
    @Column(name = JIR, nullable = false)
    @NotNull
    private String jir;

    @ManyToOne
    @SerializedName(PAYMENT_NAME)
    @NotNull
    private List<Payment> payment;

    /**
     * Both tax totals start at zero rather than null, so they already meet the NotNull and Min(0)
     * constraints before any setter runs.
     */
    @SerializedName("totalPdv")
    @Basic
    @Column(name = "TOTAL_PDV", nullable = false)
    @NotNull
    @Min(0)
    protected BigDecimal totalPdv = BigDecimal.ZERO;


    @SerializedName("totalPpot")
    @Basic
    @Column(name = "TOTAL_PPOT", nullable = false)
    @NotNull
    @Min(0)
    protected BigDecimal totalPpot = BigDecimal.ZERO;

    public Receipt() {
    }

    /**
     * Copies only the price list, total and both tax totals. zki, jir, payment, cashier,
     * identifier and the tip settings start unset on the new receipt.
     */
    public Receipt(Receipt toPay) {
        this.priceList = toPay.getPriceList();
        this.total = toPay.getTotal();
        this.totalPpot = toPay.getTotalPpot();
        this.totalPdv = toPay.getTotalPdv();
    }


    public List<Payment> getPayment() {
        return payment;
    }

    public String getZki() {
        return zki;
    }

    public void setZki(String zki) {
        this.zki = zki;
    }

    public String getJir() {
        return jir;
    }

    public void setJir(String jir) {
        this.jir = jir;
    }


    /**
     * Stores the cashier and resets the identifier to an empty string; no other field changes
     * here.
     */
    public void pay(Cashier cashier, Payment payment) {
        this.cashier = cashier;
        this.identifier = "";
    }

    /**
     * Equality takes the superclass equality and adds the JIR. Two null JIRs count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        Receipt receipt = (Receipt) o;

        if (jir != null ? !jir.equals(receipt.jir) : receipt.jir != null) return false;

        return true;
    }

    /**
     * This must stay consistent with equals. A null jir contributes zero.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (jir != null ? jir.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Receipt{" +
                "id=" + id +
                ", identifier='" + identifier + '\'' +
                ", total=" + total +
                ", totalPdv=" + totalPdv +
                ", totalPpot=" + totalPpot +
                ", zki='" + zki + '\'' +
                ", jir='" + jir + '\'' +
                '}';
    }

    /**
     * Matches when the filter is a substring of the identifier or of the total's BigDecimal text,
     * case-sensitively. For example, a total of 12.50 gives "12.50", which matches the filter
     * "2.5". The identifier must be non-null, and the total must be non-null whenever the
     * identifier does not match.
     */
    @Override
    public Boolean isConcured(String filter) {
        return getIdentifier().contains(filter) || getTotal().toString().contains(filter);
    }


    public BigDecimal getTotalPdv() {
        return totalPdv;
    }

    public void setTotalPdv(BigDecimal pdv) {
        this.totalPdv = pdv;
    }

    public BigDecimal getTotalPpot() {
        return totalPpot;
    }

    public void setTotalPpot(BigDecimal ppot) {
        this.totalPpot = ppot;
    }

    public Boolean getChangeablePaymentType() {
        return changeablePaymentType;
    }

    public Boolean getCanAddTip() {
        return canAddTip;
    }

    public BigDecimal getTip() {
        return tip;
    }

    public Long getTipPluginType() {
        return tipPluginType;
    }
}
