/*
 * Card-read event holding only card track data. The no-argument constructor and factory leave
 * cardId null until setCardId is called.
 */
package hr.selsano.post.client.util.userFeedback.cardReadersEvents;

import hr.taltalix.pos.domain.commons.cardReader.TrackDataStringWrapper;

public class TestCardReadEvent implements CardReadEvent {
	
	private TrackDataStringWrapper cardId;
	
	public TestCardReadEvent(TrackDataStringWrapper cardId) {
		this.cardId = cardId;
	}
	
	public TestCardReadEvent() {
		
	}
	
	public static TestCardReadEvent create(TrackDataStringWrapper cardId) {
		return new TestCardReadEvent(cardId);
	}
	
	public static TestCardReadEvent create() {
		return new TestCardReadEvent();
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
