/*
 * Card-read event that carries a quantity fixed at construction. Its card data starts null and is
 * filled in later through setCardId, since neither the constructor nor create accepts it.
 */
package hr.selsano.post.client.util.userFeedback.cardReadersEvents;

import hr.taltalix.pos.domain.commons.cardReader.TrackDataStringWrapper;

import java.math.BigDecimal;

public class FlexiPaymentEvent implements CardReadEvent {
	private TrackDataStringWrapper cardId;
	/**
	 * Stored as given; the class never checks it for null or sign.
	 */
	private BigDecimal quantity;
	
	public FlexiPaymentEvent(BigDecimal quantity) {
		this.quantity = quantity;
	}

	@Override
	public TrackDataStringWrapper getCardId() {
		return cardId;
	}

	@Override
	public void setCardId(TrackDataStringWrapper cardId) {
		this.cardId = cardId;
	}
	
	public static FlexiPaymentEvent create(BigDecimal quantity) {
		return new FlexiPaymentEvent(quantity);
	}

	public BigDecimal getQuantity() {
		return quantity;
	}
}
