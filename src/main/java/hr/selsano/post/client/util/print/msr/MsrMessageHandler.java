/*
 * Receives a printer message carrying magnetic-stripe track data in its bundle.
 */
package hr.selsano.post.client.util.print.msr;

import android.os.Message;

public interface MsrMessageHandler {

	void showMsrData(Message msg);
}
