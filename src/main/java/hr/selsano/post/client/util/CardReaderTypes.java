/*
 * Card reader kinds, each mapped to the boolean that preferences store. CLASSIC and NFC share
 * false, so only RFID can be recognised when the value is read back.
 */
package hr.selsano.post.client.util;

public enum CardReaderTypes{
	CLASSIC(false),
	NFC(false),
	RFID(true);

	private boolean booleanValue;

	CardReaderTypes(boolean booleanValue) {
		this.booleanValue = booleanValue;
	}

	public boolean getBooleanValue(){
		return booleanValue;
	}
}
