/*
 * Receives the messages posted by a MobilePrinter and routes them. create() builds the printer
 * with this handler as its target and must run before the other calls; destroy() disconnects it. A
 * device-set message connects to the MAC address stored in preferences. A read message with the
 * MSR track code is passed to the MsrMessageHandler set through setMsrMessageHandler, so that
 * handler should be set before a card is swiped.
 */
package hr.selsano.post.client.util.print.msr;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zebra.printer.MobilePrinter;

import hr.selsano.post.client.util.PosPreferences;
import hr.selsano.post.client.util.userFeedback.UserFeedback;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InfoMsrHandler extends Handler {

	// message codes delivered by the mobile printer
	private static final int MESSAGE_READ = 2;
	private static final int MESSAGE_DEVICE_SET = 7;
	private static final int PROCESS_MSR_TRACK = 23;
	private static final int PROCESS_GET_MSR_MODE = 24;
	private static final int PROCESS_GET_MSR_ENCRYPTION = 26;

	protected final Logger logger = LoggerFactory.getLogger(getClass());

	private final Context context;
	private final UserFeedback userFeedback;
	private MobilePrinter mobilePrinter;
	private PosPreferences posPreferences;
	private MsrMessageHandler msrMessageHandler;

	@Inject
	public InfoMsrHandler(Context context, UserFeedback userFeedback, PosPreferences posPreferences) {
		this.posPreferences = posPreferences;
		this.context = context;
		this.userFeedback = userFeedback;
	}

	public void setMsrMessageHandler(MsrMessageHandler msrMessageHandler) {
		this.msrMessageHandler = msrMessageHandler;
	}

	/**
	 * Each call makes a new printer instance, and its events reach handleMessage on this handler's
	 * looper.
	 */
	public void create() {
		mobilePrinter = new MobilePrinter(context, this, null);
	}

	public void destroy() {
		if (mobilePrinter != null) {
			mobilePrinter.disconnect();
		}
	}

	public void findBluetoothPrinters() {
		if (mobilePrinter == null) {
			userFeedback.alert("Mobile printer not connected.");
			return;
		}
		mobilePrinter.findBluetoothPrinters();
	}

	public void discomnect() {
		mobilePrinter.disconnect();
	}

	public void handleMessage(Message msg) {

		logger.info("Message - " + msg.what);
		switch (msg.what) {

		case MESSAGE_DEVICE_SET:
			if (null == msg.obj) { // this
									// happens
									// when
									// there
									// are
									// no
									// more
									// paired
									// printers
				userFeedback.alert("No paired device");
			} else {
				// Connects only when a selected printer with a MAC address is stored; a selected
				// printer without one leaves the message ignored, with no alert.
				if (posPreferences.getSelectedPrinter().isPresent()
						&& posPreferences.getSelectedPrinter().get().getMacAddress().isPresent()) {
					String macAddressId = posPreferences.getSelectedPrinter().get().getMacAddress().get();
					mobilePrinter.connect(macAddressId);
				}
			}
			break;
		case MESSAGE_READ:
			// The read sub-type is in arg1: only the track code reaches the MSR handler, the mode
			// and encryption codes are just logged, and other values are ignored.
			switch (msg.arg1) {
			case PROCESS_GET_MSR_MODE:
				logger.info("PROCESS_GET_MSR_MODE");

				break;
			case PROCESS_MSR_TRACK:
				logger.info("PROCESS_MSR_TRACK");
				if (msrMessageHandler == null) {
					userFeedback.alert("Message handler NULL!");
					return;
				}
				msrMessageHandler.showMsrData(msg);
				break;

			case PROCESS_GET_MSR_ENCRYPTION:
				logger.info("PROCESS_GET_MSR_ENCRYPTION");

				break;
			}
			break;

		}
	}
}
