/*
 * Paycard payment that shows no activity and always passes validation; deepCopy goes through the
 * private copy constructor so copies keep this subclass.
 */
package hr.taltalix.pos.domain.commons;

public class LoyaltyPayment extends PaycardPayment {

    public LoyaltyPayment(String paycardId, String randomIdentifier) {
        super(paycardId, randomIdentifier);
    }

    private LoyaltyPayment(Payment original) {
        super(original);
    }
    @Override
    public Payment deepCopy() {
        return new LoyaltyPayment(this);
    }
    @Override
    protected Boolean showActivity() {
        return Boolean.FALSE;
    }

    @Override
    public Boolean paymentValidation() {
        return Boolean.TRUE;
    }
}
