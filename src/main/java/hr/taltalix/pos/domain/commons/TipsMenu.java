/*
 * Extends Menu with the customEnterEnabled flag, a payment method name and code, and a receipt
 * total, all with getters only. It also fixes its grid width at one column.
 */
package hr.taltalix.pos.domain.commons;

import java.math.BigDecimal;

public class TipsMenu extends Menu {

    private Boolean customEnterEnabled;
    private String paymentMethodName;
    private String paymentMethodCode;

    private BigDecimal receiptTotal;

    public BigDecimal getReceiptTotal() {
        return receiptTotal;
    }

    public String getPaymentMethodName() {
        return paymentMethodName;
    }

    public String getPaymentMethodCode() {
        return paymentMethodCode;
    }

    public Boolean getCustomEnterEnabled() {
        return customEnterEnabled;
    }

    @Override
    public Integer getGridWidth() {
        return 1;
    }
}
