/*
 * Serializable loyalty value set once by its constructor and without getters; @Expose marks each
 * field for Gson instances built to include only exposed fields.
 */
package hr.taltalix.pos.domain.commons;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.math.BigDecimal;

public class LoyaltyData implements Serializable {
    @Expose
    private String loyaltyBroj;
    @Expose
    private String loyaltyInvoice;
    @Expose
    private BigDecimal loyaltyIznosPopust;
    @Expose
    private BigDecimal loyaltyStopaPopust;

    public LoyaltyData(String loyaltyBroj, String loyaltyInvoice, BigDecimal loyaltyIznosPopust, BigDecimal loyaltyStopaPopust) {
        this.loyaltyBroj = loyaltyBroj;
        this.loyaltyInvoice = loyaltyInvoice;
        this.loyaltyIznosPopust = loyaltyIznosPopust;
        this.loyaltyStopaPopust = loyaltyStopaPopust;
    }
}
