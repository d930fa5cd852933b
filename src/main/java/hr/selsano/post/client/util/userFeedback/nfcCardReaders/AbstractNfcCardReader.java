/*
 * Contract for starting a card read that reports track data to a Guava predicate, given the view
 * that shows the card id and the confirming button.
 */
package hr.selsano.post.client.util.userFeedback.nfcCardReaders;

import android.widget.Button;
import android.widget.TextView;

import com.google.common.base.Predicate;

import hr.taltalix.pos.domain.commons.cardReader.TrackDataStringWrapper;

public interface AbstractNfcCardReader {
	public void readCard(Predicate<TrackDataStringWrapper> callback, TextView cardID, Button okButton);
}
