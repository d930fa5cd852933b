/*
 * Card-read event for paycard payments that records the origin tab and plugin name and may wrap a
 * PaycardPayment. When a payment is present, it is where card data lives: getCardId reads from it,
 * and setCardId writes to both the local field and the payment. Without a payment, only the local
 * cardId field is used.
 */
package hr.selsano.post.client.util.userFeedback.cardReadersEvents;

import hr.taltalix.pos.domain.commons.PaycardPayment;
import hr.taltalix.pos.domain.commons.cardReader.TrackDataStringWrapper;

public class PaycardReadEvent implements CardReadEvent {
	
	public static final String CHANGE_PAYMENT_FROM="changePayment";
	public static final String ORDER_NEW_TAB_FROM="orderNewActivity";
	public static final String MENU_ITEM_TAB_FROM="menuActivity";
	public static final String PAYMENT_PARAMETERS_FROM="paymentParameters";
	
	private TrackDataStringWrapper cardId;
	private String tabFrom;
	private String pluginName;
	
	/**
	 * Optional. Only the three-argument constructor sets it, and nothing replaces it afterwards.
	 */
	private PaycardPayment paycardPayment;
	
	public PaycardReadEvent(TrackDataStringWrapper cardId) {
		this.cardId = cardId;
	}
	
	/**
	 * Leaves cardId null; card data arrives later through setCardId.
	 */
	public PaycardReadEvent(String tabFrom, String pluginName) {
		this.tabFrom = tabFrom;
		this.pluginName = pluginName;
	}
	
	public PaycardReadEvent(String tabFrom, String pluginName, PaycardPayment paycardPayment) {
		this.tabFrom = tabFrom;
		this.pluginName = pluginName;
		this.paycardPayment = paycardPayment;
	}
	
	public static PaycardReadEvent create(TrackDataStringWrapper cardId) {
		return new PaycardReadEvent(cardId);
	}

	@Override
	public TrackDataStringWrapper getCardId() {
		// without a payment only the plain card id is known
		if (paycardPayment == null) {
			return cardId;
		}
		// With a payment present, the local cardId is ignored. For example, a payment passed to
		// the three-argument constructor keeps reporting its own track data until setCardId
		// overwrites it.
		return paycardPayment.getTrackDataStringWrapper();
	}
	
	public PaycardPayment getPaycardPayment() {
		return paycardPayment;
	}

	@Override
	public void setCardId(TrackDataStringWrapper cardId) {
		this.cardId = cardId;
		// Keeps the payment's track data in step with the field, so getCardId returns the new
		// value in both branches.
		if (paycardPayment != null) {
			paycardPayment.setTrackDataStringWrapper(cardId);
		}
	}

	public String getTabFrom() {
		return tabFrom;
	}

	public void setTabFrom(String tabFrom) {
		this.tabFrom = tabFrom;
	}
	
	public String getPluginName() {
		return pluginName;
	}
	
	public void setPluginName(String pluginName) {
		this.pluginName = pluginName;
	}
	

}
