/*
 * Card-read event holding card track data plus an optional receipt id, both settable after
 * construction. No constructor or factory sets the receipt id, so it stays null until
 * setCurrentReceiptId is called.
 */
package hr.selsano.post.client.util.userFeedback.cardReadersEvents;

import hr.taltalix.pos.domain.commons.cardReader.TrackDataStringWrapper;

public class PaycardChangePaymentEvent implements CardReadEvent {
	
	private TrackDataStringWrapper cardId;
	/**
	 * A boxed Long, so an unset receipt reads as null rather than zero.
	 */
	private Long currentReceiptId;
	
	public PaycardChangePaymentEvent(TrackDataStringWrapper cardId) {
		this.cardId = cardId;
	}
	
	public PaycardChangePaymentEvent() {
	}
	
	public static PaycardChangePaymentEvent create(TrackDataStringWrapper cardId) {
		return new PaycardChangePaymentEvent(cardId);
	}
	
	public static PaycardChangePaymentEvent create() {
		return new PaycardChangePaymentEvent();
	}
	
	public void setCurrentReceiptId(Long currentReceiptId) {
		this.currentReceiptId = currentReceiptId;
	}
	
	public Long getCurrentReceiptId() {
		return this.currentReceiptId;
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
