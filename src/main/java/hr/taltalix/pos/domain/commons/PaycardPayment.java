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
        // Only this constructor forbids combining. The copy constructor leaves canBeCombined null,
        // because Payment's copy does not carry it over.
        super.setCanBeCombined(false);
    }

    protected PaycardPayment(Payment payment){
        super(payment);

    }

    /**
     * The copy keeps neither pluginName nor trackDataStringWrapper, because the Payment copy
     * constructor does not know them.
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
