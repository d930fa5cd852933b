/*
 * Payment subtype for cash that holds only a customer id. It reports the CASH type, shows activity
 * and passes validation unconditionally.
 */
package hr.taltalix.pos.domain.commons;

import com.google.gson.annotations.SerializedName;

import javax.persistence.DiscriminatorValue;
import javax.validation.constraints.NotNull;

@DiscriminatorValue("CASH")
public class CashPayment extends Payment {

    public static final String RECIVED = "RECIVED";
    /**
     * The value customerId is used as the JSON key for the customer id, even though the constant
     * is named RECIVED_NAME.
     */
    public static final String RECIVED_NAME = "customerId";
    @SerializedName(RECIVED_NAME)
    @NotNull
    private Long customerId;

    public static final String DIFFERENCE = "DIFFERENCE";
    public static final String DIFFERENCE_NAME = "DIFFERENCE";

    public CashPayment() {
        super();
    }

    /**
     * The inherited state is copied but customerId is not; a payment built directly with this
     * constructor has a null customerId.
     */
    public CashPayment(Payment payment) {
        super(payment);
    }

    @Override
    public Payment deepCopy() {
        // The customer id is set after construction because the copy constructor does not copy it.
        CashPayment copy = new CashPayment(this);
        copy.customerId = customerId;
        return copy;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    @Override
    public String getPaymentType() {
        return PaymentType.CASH.name();
    }

    @Override
    protected Boolean showActivity() {
        return true;
    }

    @Override
    public Boolean paymentValidation() {
        return true;
    }

}
