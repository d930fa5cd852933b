/*
 * Contract for reading a card from an Activity with a given CardReader and CardReadEvent,
 * delivering track data to the supplied Predicate.
 */
package hr.selsano.post.client.util;

import android.app.Activity;

import com.google.common.base.Predicate;

import hr.taltalix.pos.domain.commons.cardReader.TrackDataStringWrapper;
import hr.selsano.post.client.util.userFeedback.cardReaders.CardReader;
import hr.selsano.post.client.util.userFeedback.cardReadersEvents.CardReadEvent;

public interface ExternalCardReadCommunication {


    void readCard(Predicate<TrackDataStringWrapper> predicate, Activity activity, CardReader cardReader, CardReadEvent cardReadEvent);
}
