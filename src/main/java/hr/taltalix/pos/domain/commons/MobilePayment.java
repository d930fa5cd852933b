/*
 * Payment that shows an activity and always passes validation; deepCopy keeps the subclass through
 * the private copy constructor.
 */
package hr.taltalix.pos.domain.commons;

public class MobilePayment extends Payment {
    /**
     * The payment type passed in is replaced by NFC right after the base constructor.
     */
    public MobilePayment(String paymentType, String randomIdentifier) {
        super(paymentType, randomIdentifier);
        setPaymentType(PaymentType.NFC.name());
    }

    private MobilePayment(Payment original) {
        super(original);
    }
    @Override
    public Payment deepCopy() {
        return new MobilePayment(this);
    }
    @Override
    protected Boolean showActivity() {
        return Boolean.TRUE;
    }

    @Override
    public Boolean paymentValidation() {
        return Boolean.TRUE;
    }
}
