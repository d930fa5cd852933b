/*
 * Message variant for a rejected request: printMessage hands a text built from identifier and
 * details to the save callback and reports false, and the text shown is fixed.
 */
package hr.taltalix.pos.domain.commons.messageTypes;

import com.google.common.base.Predicate;

import hr.taltalix.pos.domain.commons.Message;

public class MessageStatusBadRequest extends Message {

	public MessageStatusBadRequest() {
		
	}
	
	public MessageStatusBadRequest(Integer code, String identifier, String details, Boolean printable) {
		super(code, identifier, details, printable);
	}
	
	@Override
	public Boolean printMessage(Predicate<String> saveCallback) {
		String msg = "Bad request --> "+getIdentifier()+" - "+getDetails();
		saveCallback.apply(msg);
		return false;
	}
	
	@Override
	public String getMsgToShow() {
		return "Bad request";
	}
	
	
}
