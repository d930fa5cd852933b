/*
 * Holds the result of a currency calculation: BigDecimal amounts and String names, read only
 * through getters. The class declares no constructor or setters, so every field is null unless
 * assigned outside its shown methods.
 */
package hr.taltalix.pos.domain.commons;

import java.math.BigDecimal;

public class ValutaCalculatorResponse {
    
    /**
     * BigDecimal keeps exact decimal values and is immutable, so getters can return these
     * references as they are.
     */
    private BigDecimal racunTotal, cashTotal, foreignValutaAmount, restAmount, restAmountForeign, vracenoEur, vracenoHrk;

    /**
     * Plain Strings with no validation or default values here.
     */
    private String cashPaymentName, foreignValutaName, homeValutaName, requestedValuta;

    
    public BigDecimal getRacunTotal() {
        return racunTotal;
    }

    
    public BigDecimal getCashTotal() {
        return cashTotal;
    }

    
    public BigDecimal getForeignValutaAmount() {
        return foreignValutaAmount;
    }

    
    public BigDecimal getRestAmount() {
        return restAmount;
    }


    
    public String getCashPaymentName() {
        return cashPaymentName;
    }

    
    public String getForeignValutaName() {
        return foreignValutaName;
    }

    
    public String getHomeValutaName() {
        return homeValutaName;
    }


    
    public String getRequestedValuta() {
        return requestedValuta;
    }


    
    public BigDecimal getRestAmountForeign() {
        return restAmountForeign;
    }
    
    /**
     * Returns the field directly, with no conversion against vracenoHrk.
     */
    public BigDecimal getVracenoEur() {
        return vracenoEur;
    }
    
    public BigDecimal getVracenoHrk() {
        return vracenoHrk;
    }
}
