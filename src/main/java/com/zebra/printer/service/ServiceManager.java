/*
 * Sends printer commands over a ConnectivityManager and holds the printer state the rest of the
 * app reads: model, code page, print speed and density. The PrinterHandler built in the
 * constructor is handed to the ConnectivityManager. Each command method first tells that handler
 * which process number is under way and then writes the bytes; the logo path is the one exception,
 * writing first and marking afterwards. Disconnecting clears the code page and reinitializes the
 * handler before the link is closed, so the next connect starts from a fresh state.
 */
package com.zebra.printer.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zebra.printer.connectivity.ConnectivityManager;
import com.zebra.printer.utility.Command;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

public final class ServiceManager {

	// debug log
	public static final boolean D = false;

	public static final String TAG = "ServiceManager";

	private Context mContext;
	private Handler mUiHandler;
	private PrinterHandler mPrinterHandler;
	private ConnectivityManager mConnectivityManager;
	private int mPrinterModel;

	/**
	 * -1 marks the code page as not yet known; disconnect puts it back to this value.
	 */
	private int mCodePage = -1;

	private int mPrintSpeed;
	private int mPrintDensity;
	
	static final int MODEL_SPP_R200 = 200;
	static final int MODEL_SPP_R300 = 300;
	static final int MODEL_SPP_R400 = 400;
	static final int MODEL_EM_220 = 220;
	static final int MODEL_EM220II = 2202;
	
	static final int MAX_WIDTH_2INCH = 384;
	static final int MAX_WIDTH_3INCH = 512;
	static final int MAX_WIDTH_3INCH_203 = 576;
	static final int MAX_WIDTH_4INCH = 832;
	static final int MAX_WIDTH_400DOT = 400;
	
	private static final String SPP_R200 = "SPP-R200";
	private static final String SPP_R300 = "SPP-R300";
	private static final String SPP_R400 = "SPP-R400";
	private static final String EM_220 = "EM 220";
	private static final String EM220II = "EM220II";
	
	public ServiceManager(Context context, Handler uiHandler, Looper looper) {

		mContext = context;
		mUiHandler = uiHandler;

		// Without a looper the handler uses its two-argument constructor; otherwise the given
		// looper is passed through to it.
		if (looper == null) {

			mPrinterHandler = new PrinterHandler(this, mUiHandler);

		} else {

			mPrinterHandler = new PrinterHandler(this, mUiHandler, looper);
		}

		// Built after the handler so it can be given that handler at construction.
		mConnectivityManager = new ConnectivityManager(mContext,
				mPrinterHandler);
	}

	public void connect(String address) {

		mConnectivityManager.connect(address);
	}

	public void connect(String address, int port, int encryption) {

		mConnectivityManager.connect(address, port, encryption);
	}

	public void connect() {

		mConnectivityManager.connect();
	}

	public void disconnect() {

		// Reset before closing so getCodePage returns -1 rather than the previous printer's value
		// once disconnected.
		mCodePage = -1;
		mPrinterHandler.initialize();

		mConnectivityManager.disconnect();
	}

	public void findBluetoothPrinters() {

		mConnectivityManager.findBluetoothPrinters();
	}

	public int getPrinterModel() {

		return mPrinterModel;
	}
	
	/**
	 * Matches by substring, so "SPP-R300_1234" gives 300. "EM220II" has no space and cannot match
	 * "EM 220", nor the reverse. A name matching none leaves mPrinterModel unchanged, which is 0
	 * until first set. modelName must be non-null.
	 */
	void setPrinterModel(String modelName){
		
		if(modelName.indexOf(SPP_R200) >=0) mPrinterModel = MODEL_SPP_R200;
		else if(modelName.indexOf(SPP_R300) >= 0) mPrinterModel = MODEL_SPP_R300;
		else if(modelName.indexOf(SPP_R400) >= 0) mPrinterModel = MODEL_SPP_R400;
		else if(modelName.indexOf(EM220II) >= 0) mPrinterModel = MODEL_EM220II;
		else if(modelName.indexOf(EM_220) >= 0) mPrinterModel = MODEL_EM_220;
	}

	public void clearMsrData() {

		mPrinterHandler.clearMsrData();
	}

	/**
	 * Example: model 300 gives 576 and 400 gives 832. Model 200, both EM models and an unset model
	 * 0 all fall to 384.
	 */
	public int getMaxWidth() {
		switch (mPrinterModel) {
		case MODEL_SPP_R300:
			return MAX_WIDTH_3INCH_203;
		case MODEL_SPP_R400:
			return MAX_WIDTH_4INCH;
		default:
			return MAX_WIDTH_2INCH;
		}
	}

	public int getCodePage() {

		return mCodePage;
	}

	public void setCodePage(int codePage) {

		mCodePage = codePage;
	}

	int getPrintSpeed() {
		return mPrintSpeed;
	}

	void setPrintSpeed(int printSpeed) {
		mPrintSpeed = printSpeed;
	}

	int getPrintDensity() {
		return mPrintDensity;
	}

	void setPrintDenstiy(int printDenstiy) {
		mPrintDensity = printDenstiy;
	}

	/**
	 * A null command is ignored. Process 0 is set only when the array content equals
	 * Command.INITIALIZATION, and it is set before the write.
	 */
	public void executeCommand(byte[] command, boolean isRequestPrinterId) {

		if (command != null) {

			if (Arrays.equals(command, Command.INITIALIZATION)) {

				// initialization process
				mPrinterHandler
						.setCurrentProcess(0);
			}

			mConnectivityManager.write(command);

			// The manufacturer query is written after the command under process 1, so after an
			// initialization the process ends at 1, not 0.
			if (isRequestPrinterId) {

				// configuration process
				mPrinterHandler
						.setCurrentProcess(1);
				mConnectivityManager.write(Command.PRINTER_ID_MANUFACTURER);
			}
		}
	}

	/**
	 * Codes 19 and 20 send params followed by the manufacturer ID query, 9 and 22 send params
	 * alone, and 21 loads a file. Any other code does nothing.
	 */
	public void executeCommand(int command, byte[] params) {

		switch (command) {
		case 19:

			mPrinterHandler.setCurrentProcess(command);
			mConnectivityManager.write(params);
			mConnectivityManager.write(Command.PRINTER_ID_MANUFACTURER);

			break;

		case 20:

			mPrinterHandler.setCurrentProcess(command);
			mConnectivityManager.write(params);
			mConnectivityManager.write(Command.PRINTER_ID_MANUFACTURER);

			break;
		case 21:
		{
			// params hold the name of a logo file in the external files directory

			File file = new File(mContext.getExternalFilesDir(null),
					new String(params));
			InputStream is;

			try {
				is = new FileInputStream(file);

			} catch (FileNotFoundException fnfe) {

				fnfe.printStackTrace();

				return;
			}

			int length = 0;

			try {
				length = is.available();

			} catch (IOException ioe) {

				ioe.printStackTrace();

				return;
			}

			// The buffer is sized from available() and filled by a single read call.
			byte[] logo = new byte[length];

			try {
				is.read(logo);

			} catch (IOException ioe) {

				ioe.printStackTrace();

				return;
			}

			// Unlike the other cases, the bytes go out before process 21 is set.
			mConnectivityManager.write(logo);
			mPrinterHandler.setCurrentProcess(21);

			break;
		}
		case 9:

			mPrinterHandler.setCurrentProcess(command);
			mConnectivityManager.write(params);

			break;

		case 22:

			mPrinterHandler.setCurrentProcess(command);
			mConnectivityManager.write(params);
			break;
		}
	}

	/**
	 * Each case writes a fixed query from Command. Only cases 5 and 27 use param, and unlisted
	 * codes do nothing.
	 */
	public void executeCommand(int command, int param) {

		ByteBuffer bb;

		switch (command) {

		case 3:

			mPrinterHandler.setCurrentProcess(command);
			mConnectivityManager
					.write(Command.REAL_TIME_OFF_LINE_STATUS);
			break;

		case 4:

			mPrinterHandler.setCurrentProcess(command);
			mConnectivityManager
					.write(Command.REAL_TIME_PAPER_ROLL_SENSOR_STATUS);
			break;

		case 5:

			// This is the fallback when param matches no case: a zero-filled buffer as long as
			// PRINTER_ID_MODEL_ID, written as is. Example: param 65 sends the firmware version
			// query, while param 4 sends zeros.
			bb = ByteBuffer.allocate(Command.PRINTER_ID_MODEL_ID.length);

			switch (param) {
			case 69:
				bb = ByteBuffer.wrap(Command.PRINTER_ID_CODE_PAGE);
				break;
			case 3:
				bb = ByteBuffer.wrap(Command.PRINTER_ID_FEATURE_ID);
				break;
			case 65:
				bb = ByteBuffer.wrap(Command.PRINTER_ID_FIRMWARE_VERSION);
				break;
			case 66:
				bb = ByteBuffer.wrap(Command.PRINTER_ID_MANUFACTURER);
				break;
			case 1:
				bb = ByteBuffer.wrap(Command.PRINTER_ID_MODEL_ID);
				break;
			case 67:
				bb = ByteBuffer.wrap(Command.PRINTER_ID_PRINTER_MODEL);
				break;
			case 2:
				bb = ByteBuffer.wrap(Command.PRINTER_ID_TYPE_ID);
				break;

			}

			mPrinterHandler.setCurrentProcess(command);
			mConnectivityManager.write(bb.array());
			break;

		case 18:

			mPrinterHandler.setCurrentProcess(command);
			mConnectivityManager.write(Command.NV_IMAGE_KEY_CODE_LIST);

			break;
		case 27:

			// The param is stored in the handler before the process is set and the memory switch
			// query is written.
			mPrinterHandler.setParam(param);
			mPrinterHandler.setCurrentProcess(command);
			mConnectivityManager.write(Command.MEMORY_SWITCH_SETTING_FUNCTION1);

			break;

		case 24:

			mPrinterHandler.setCurrentProcess(command);
			mConnectivityManager.write(Command.MSR_SETTING_VALUE);

			break;
		case 26:

			mPrinterHandler.setCurrentProcess(command);
			mConnectivityManager.write(Command.MSR_ENCRYPTION_STATUS);

			break;
		case 25:

			mPrinterHandler.setCurrentProcess(command);
			mConnectivityManager.write(Command.BATTERY_STATUS);

			break;
		}
	}
}
