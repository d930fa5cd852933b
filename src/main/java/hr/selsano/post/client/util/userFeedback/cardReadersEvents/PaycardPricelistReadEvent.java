/*
 * Card-read event with the same fields and origin constants as the info-read event, but as a
 * separate type. Instances come only from the create overloads. Each overload fills either card
 * data or the origin screen and leaves the other null, and only card data has a setter.
 */
package hr.selsano.post.client.util.userFeedback.cardReadersEvents;

import hr.taltalix.pos.domain.commons.cardReader.TrackDataStringWrapper;

public class PaycardPricelistReadEvent implements CardReadEvent {
	
	public static final String MENU_ITEM_TAB_FROM="menuActivity";
	public static final String WORKING_SCREEN_FROM="workingScreenActivity";
	
	private TrackDataStringWrapper cardId;
	private String activityFrom;
	
	private PaycardPricelistReadEvent(String activityFrom) {
		this.activityFrom = activityFrom;
	}
	
	private PaycardPricelistReadEvent(TrackDataStringWrapper cardId) {
		this.cardId = cardId;
	}
	
	private PaycardPricelistReadEvent() {
	}
	
	public static PaycardPricelistReadEvent create(TrackDataStringWrapper cardId) {
		return new PaycardPricelistReadEvent(cardId);
	}
	
	/**
	 * Passing a literal null here is ambiguous with the card-data overload and will not compile
	 * without a cast.
	 */
	public static PaycardPricelistReadEvent create(String activityFrom) {
		return new PaycardPricelistReadEvent(activityFrom);
	}
	
	public static PaycardPricelistReadEvent create() {
		return new PaycardPricelistReadEvent();
	}

	@Override
	public TrackDataStringWrapper getCardId() {
		return cardId;
	}

	@Override
	public void setCardId(TrackDataStringWrapper cardId) {
		this.cardId = cardId;
	}
	
	public String getActivityFrom() {
		return activityFrom;
	}
	

}
