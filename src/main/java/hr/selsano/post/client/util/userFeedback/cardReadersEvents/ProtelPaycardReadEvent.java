/*
 * Card-read event holding only card track data, built with or without it through public
 * constructors or the matching create factories. When built without it, cardId stays null until
 * setCardId is called.
 */
package hr.selsano.post.client.util.userFeedback.cardReadersEvents;

import hr.taltalix.pos.domain.commons.cardReader.TrackDataStringWrapper;

public class ProtelPaycardReadEvent implements CardReadEvent {
	
	private TrackDataStringWrapper cardId;
	
	public ProtelPaycardReadEvent(TrackDataStringWrapper cardId) {
		this.cardId = cardId;
	}
	
	public ProtelPaycardReadEvent() {
		
	}
	
	public static ProtelPaycardReadEvent create(TrackDataStringWrapper cardId) {
		return new ProtelPaycardReadEvent(cardId);
	}
	
	public static ProtelPaycardReadEvent create() {
		return new ProtelPaycardReadEvent();
	}


	@Override
	public TrackDataStringWrapper getCardId() {
		return cardId;
	}

	@Override
	public void setCardId(TrackDataStringWrapper cardId) {
		this.cardId = cardId;
	}
	

}
