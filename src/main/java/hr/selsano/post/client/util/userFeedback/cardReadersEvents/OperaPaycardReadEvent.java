/*
 * Card-read event that holds only card track data. The no-argument constructor and factory make an
 * empty event whose card data stays null until setCardId is called.
 */
package hr.selsano.post.client.util.userFeedback.cardReadersEvents;

import hr.taltalix.pos.domain.commons.cardReader.TrackDataStringWrapper;

public class OperaPaycardReadEvent implements CardReadEvent {
	
	private TrackDataStringWrapper cardId;
	
	public OperaPaycardReadEvent(TrackDataStringWrapper cardId) {
		this.cardId = cardId;
	}
	
	/**
	 * Leaves cardId null so it can be set once a card has been read.
	 */
	public OperaPaycardReadEvent() {
	}
	
	public static OperaPaycardReadEvent create(TrackDataStringWrapper cardId) {
		return new OperaPaycardReadEvent(cardId);
	}
	
	public static OperaPaycardReadEvent create() {
		return new OperaPaycardReadEvent();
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
