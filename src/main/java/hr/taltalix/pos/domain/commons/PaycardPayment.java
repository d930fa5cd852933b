package hr.taltalix.pos.domain.commons;

import hr.taltalix.pos.domain.commons.cardReader.TrackDataStringWrapper;

/**
 * A payment made by paycard. It can never be combined with other payments and always passes
 * validation.
 */
public class PaycardPayment extends Payment{
    private String pluginName;
    private TrackDataStringWrapper trackDataStringWrapper;

    public PaycardPayment(String identifier, String name) {
        super(identifier, name);
        // Combining is forbidden here and again in the copy constructor, because Payment's copy
        // does not carry canBeCombined over.
        super.setCanBeCombined(false);
    }

    protected PaycardPayment(Payment payment){
        super(payment);
        super.setCanBeCombined(false);
        if (payment instanceof PaycardPayment) {
            this.pluginName = ((PaycardPayment) payment).pluginName;
            this.trackDataStringWrapper = ((PaycardPayment) payment).trackDataStringWrapper;
        }
    }

    /**
     * The copy keeps pluginName and trackDataStringWrapper, which the copy constructor carries
     * over itself because the Payment copy constructor does not know them.
     */
    @Override
    public Payment deepCopy() {
        return new PaycardPayment(this);
    }


    @Override
    protected Boolean showActivity() {
        return false;
    }

    @Override
    public Boolean paymentValidation() {
        return true;
    }


    public TrackDataStringWrapper getTrackDataStringWrapper() {
        return trackDataStringWrapper;
    }

    public void setTrackDataStringWrapper(TrackDataStringWrapper trackDataStringWrapper) {
        this.trackDataStringWrapper = trackDataStringWrapper;
    }
}
