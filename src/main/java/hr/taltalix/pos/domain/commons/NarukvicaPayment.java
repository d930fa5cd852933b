/*
 * Paycard payment that shows no activity and always passes validation; the constructor hands both
 * arguments to PaycardPayment, and deepCopy keeps the subclass through the private copy
 * constructor.
 */
package hr.taltalix.pos.domain.commons;

public class NarukvicaPayment extends PaycardPayment  {
    public NarukvicaPayment(String identifier, String description) {
        super(identifier, description);
    }

    private NarukvicaPayment(Payment original) {
        super(original);
    }

    @Override
    public Payment deepCopy() {
        return new NarukvicaPayment(this);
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
