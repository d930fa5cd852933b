/*
 * Reads a card through the payment provider and hands the result on to a local card reader flow.
 * readCard asks the provider service to read on the terminal named in preferences and passes the
 * resulting observable to the post service handler. On success it parses the pipe-separated reply,
 * stores the card data in the event as pass-through track data, and calls the card reader with the
 * validator. A failure is shown to the user as a card reader error. All four collaborators arrive
 * through injected setters and must be set before readCard runs.
 */
package hr.selsano.post.client.util.monri;

import android.app.Activity;

import com.google.common.base.Predicate;

import hr.taltalix.pos.domain.commons.cardReader.TrackDataPassThrough;
import hr.taltalix.pos.domain.commons.cardReader.TrackDataStringWrapper;
import hr.selsano.post.client.R;
import hr.selsano.post.client.util.ExternalCardReadCommunication;
import hr.selsano.post.client.util.PaymentProviderService;
import hr.selsano.post.client.util.PosPreferences;
import hr.selsano.post.client.util.PostServiceHandler;
import hr.selsano.post.client.util.userFeedback.UserFeedback;
import hr.selsano.post.client.util.userFeedback.cardReaders.CardReader;
import hr.selsano.post.client.util.userFeedback.cardReadersEvents.CardReadEvent;

import javax.inject.Inject;

import rx.Observable;

public class MonriCardReadCommunication implements ExternalCardReadCommunication {

    private UserFeedback userFeedback;
    private PostServiceHandler postServiceHandler;
    private PaymentProviderService paymentProviderService;
    private PosPreferences posPreferences;

    @Override
    public void readCard(Predicate<TrackDataStringWrapper> trackDataValidator, Activity activity, CardReader cardReader, CardReadEvent cardReadEvent) {
        Observable<String> observable = paymentProviderService.readCard(posPreferences.getTerminalName());

        postServiceHandler.handlePostService(observable,
                activity,
                false,
                () -> {
                },
                success -> {
                    // Card data is the third pipe-separated field of the reply; parsing throws if
                    // the reply has fewer than three fields.
                    String cardId = MonriCardReadResponse.get(success).getCardData();
                    // Only the middle track field carries the card id; the two outer fields are
                    // empty strings.
                    cardReadEvent.setCardId(new TrackDataStringWrapper(new TrackDataPassThrough("", cardId, "")));
                    // The card id has to be set on the event first, because the card reader
                    // receives this same event object.
                    cardReader.readCard(trackDataValidator, activity, cardReadEvent);
                },
                fail -> {
                    userFeedback.error(fail, R.string.card_reader_error);
                },
                () -> {
                }
        );
    }

    @Inject
    public void setUserFeedback(UserFeedback userFeedback) {
        this.userFeedback = userFeedback;
    }

    @Inject
    public void setPostServiceHandler(PostServiceHandler postServiceHandler) {
        this.postServiceHandler = postServiceHandler;
    }

    @Inject
    public void setPaymentProviderService(PaymentProviderService paymentProviderService) {
        this.paymentProviderService = paymentProviderService;
    }

    @Inject
    public void setPosPreferences(PosPreferences posPreferences) {
        this.posPreferences = posPreferences;
    }
}
