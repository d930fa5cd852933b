/*
 * Message variant for a redirected print: like the bad-request variant, printMessage saves a text
 * of identifier and details and reports false, with its own fixed label.
 */
package hr.taltalix.pos.domain.commons.messageTypes;

import com.google.common.base.Predicate;

import hr.taltalix.pos.domain.commons.Message;

public class MessageStatusRedirect extends Message {
	
	public MessageStatusRedirect() {
		
	}
	
	public MessageStatusRedirect(Integer code, String identifier, String details, Boolean printable) {
		super(code, identifier, details, printable );
	}
	
	@Override
	public Boolean printMessage(Predicate<String> saveCallback) {
		String msg = "Print redirect --> "+getIdentifier()+" - "+getDetails();
		saveCallback.apply(msg);
		return false;
	}
	
	@Override
	public String getMsgToShow() {
		return "Print redirected";
	}
	
}
