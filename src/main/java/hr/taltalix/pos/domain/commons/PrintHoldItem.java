/*
 * Read-only record of an item id with its slijed and holdType, set once by the constructor and
 * exposed through getters.
 */
package hr.taltalix.pos.domain.commons;

public class PrintHoldItem {

	private Long itemId;
	private String slijed;
	private String holdType;
	
	public PrintHoldItem(Long itemId, String slijed, String holdType) {
		this.itemId = itemId;
		this.slijed = slijed;
		this.holdType = holdType;
	}
	
	public Long getItemId() {
		return itemId;
	}

	public String getSlijed() {
		return slijed;
	}

	public String getHoldType() {
		return holdType;
	}

}
