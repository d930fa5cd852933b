/*
 * Message variant for a finished print: printMessage reports true without calling the save
 * callback, and the shown text is fixed. The second constructor takes details as a list, with the
 * arguments in a different order.
 */
package hr.taltalix.pos.domain.commons.messageTypes;

import com.google.common.base.Predicate;

import hr.taltalix.pos.domain.commons.Message;

import java.util.List;

public class MessageStatusOk extends Message {
	
	public MessageStatusOk() {
		
	}
	
	public MessageStatusOk(Integer code, String identifier, String details, Boolean printable) {
		super(code, identifier, details, printable );
	}
	
	public MessageStatusOk(Integer code, List<String> details, String identifier, Boolean printable) {
		super(code, details,identifier, printable );
	}

	@Override
	public Boolean printMessage(Predicate<String> saveCallback) {
		return Boolean.TRUE;
	}
	
	@Override
	public String getMsgToShow() {
		return "Print completed";
	}
	
	
}
