/*
 * Card-read event that can carry card data, an origin activity name, or neither, depending on the
 * constructor or create overload used. Both fields have setters, so either can be filled after
 * construction. Each factory simply wraps the matching public constructor.
 */
package hr.selsano.post.client.util.userFeedback.cardReadersEvents;

import hr.taltalix.pos.domain.commons.cardReader.TrackDataStringWrapper;

public class PrepaidReadEvent implements CardReadEvent {
	
	private TrackDataStringWrapper cardId;
	private String activityFrom;
	
	public PrepaidReadEvent(TrackDataStringWrapper cardId) {
		this.cardId = cardId;
	}
	
	public PrepaidReadEvent() {
		
	}
	
	public PrepaidReadEvent(String activityFrom) {
		this.activityFrom= activityFrom;
	}
	
	public static PrepaidReadEvent create(TrackDataStringWrapper cardId) {
		return new PrepaidReadEvent(cardId);
	}
	
	/**
	 * As with the constructors, a bare null argument is ambiguous between the String and card-data
	 * overloads and will not compile without a cast.
	 */
	public static PrepaidReadEvent create(String activityFrom) {
		return new PrepaidReadEvent(activityFrom);
	}
	
	public static PrepaidReadEvent create() {
		return new PrepaidReadEvent();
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

	public void setActivityFrom(String activityFrom) {
		this.activityFrom = activityFrom;
	}
	

}
