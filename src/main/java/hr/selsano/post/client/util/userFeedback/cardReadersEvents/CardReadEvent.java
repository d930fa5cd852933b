/*
 * Contract for serializable card-read events whose card track data can be read back and replaced
 * after the event is created.
 */
package hr.selsano.post.client.util.userFeedback.cardReadersEvents;

import hr.taltalix.pos.domain.commons.cardReader.TrackDataStringWrapper;

import java.io.Serializable;

public interface CardReadEvent extends Serializable {
	public void setCardId(TrackDataStringWrapper cardId);
	public TrackDataStringWrapper getCardId();
}
