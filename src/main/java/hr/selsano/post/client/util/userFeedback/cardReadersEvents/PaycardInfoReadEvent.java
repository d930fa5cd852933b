/*
 * Card-read event that records which screen asked for the read, using the two string constants as
 * origin values. Instances come only from the create overloads, because every constructor is
 * private. Each overload fills at most one field, card data or origin and never both. Card data
 * can be set later, but the origin cannot.
 */
package hr.selsano.post.client.util.userFeedback.cardReadersEvents;

import hr.taltalix.pos.domain.commons.cardReader.TrackDataStringWrapper;

public class PaycardInfoReadEvent implements CardReadEvent {
	
	public static final String MENU_ITEM_TAB_FROM="menuActivity";
	public static final String WORKING_SCREEN_FROM="workingScreenActivity";
	
	private TrackDataStringWrapper cardId;
	private String activityFrom;
	
	/**
	 * Private, so callers must go through create, where the argument type decides which field is
	 * filled.
	 */
	private PaycardInfoReadEvent(String activityFrom) {
		this.activityFrom = activityFrom;
	}
	
	private PaycardInfoReadEvent(TrackDataStringWrapper cardId) {
		this.cardId = cardId;
	}
	
	private PaycardInfoReadEvent() {
	}
	
	public static PaycardInfoReadEvent create(TrackDataStringWrapper cardId) {
		return new PaycardInfoReadEvent(cardId);
	}
	
	/**
	 * A bare create(null) does not compile, because the String and TrackDataStringWrapper
	 * overloads are equally specific; cast the null to pick one.
	 */
	public static PaycardInfoReadEvent create(String activityFrom) {
		return new PaycardInfoReadEvent(activityFrom);
	}
	
	public static PaycardInfoReadEvent create() {
		return new PaycardInfoReadEvent();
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
