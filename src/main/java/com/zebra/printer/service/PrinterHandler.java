/*
 * Receives connection events and raw printer reads on a Handler thread. It filters out four-byte
 * automatic status packets and magnetic-card track data, and routes every other reply through
 * dispatchMessage according to mCurrentProcess. mCurrentProcess works as a state machine, set
 * through setCurrentProcess or by this handler itself. Each reply case checks the frame, then
 * either resets the process to 0 or advances it and sends the next query through ServiceManager.
 * Results reach the UI only as mUiHandler messages, and a reply is read according to whichever
 * process is current when it arrives.
 */
package com.zebra.printer.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zebra.printer.MobilePrinter;
import com.zebra.printer.property.MsrManager;
import com.zebra.printer.utility.Command;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

public final class PrinterHandler extends Handler {

	private static final String TAG = "PrinterHandler";
	private static final boolean D = false;

	private final byte[] NORMAL_STATUS = { 
			(byte) 0x10, (byte) 0x00, (byte) 0x00, (byte) 0x0F 
	};
	
	private ServiceManager mServiceManager;
	private Handler mUiHandler;
	
	/**
	 * Current request state, where 0 means no reply is awaited. Cases in dispatchMessage leave it
	 * unchanged when a reply does not match, so a later chunk can still complete it.
	 */
	private int mCurrentProcess;
	/**
	 * Status bits collected over the two-step query in cases 3 and 4; they are cleared only after
	 * case 4 reports them.
	 */
	private int mStatus;
	/**
	 * Chooses enable (1) or disable (any other value) in case 27, so it must be set before that
	 * reply arrives.
	 */
	private int mParam;
	/**
	 * Accumulates chunked replies for case 18 until a complete frame is seen, with 1024 bytes as
	 * the hard limit.
	 */
	private ByteBuffer mResponseBuffer;

	private MsrManager mMsrManager;
	/**
	 * Last status packet seen. It is seeded with NORMAL_STATUS so that a normal first packet
	 * raises no notification.
	 */
	private byte[] mAutoStatusBack = new byte[4];

	/**
	 * Handler bound to the calling thread's Looper. It starts idle, with the normal status
	 * snapshot and an empty 1024-byte accumulator.
	 */
	public PrinterHandler(ServiceManager serviceManager, Handler uiHandler) {
		mServiceManager = serviceManager;
		mUiHandler = uiHandler;
		
		mCurrentProcess = 0;
		mMsrManager = new MsrManager();

		for (int i = 0; i < mAutoStatusBack.length; ++i) {
			mAutoStatusBack[i] = NORMAL_STATUS[i];
		}

		mResponseBuffer = ByteBuffer.allocate(1024);
	}

	/**
	 * Same setup as the other constructor, but messages are handled on the given Looper.
	 */
	public PrinterHandler(ServiceManager serviceManager, Handler uiHandler,
			Looper myLooper) {
		super(myLooper);

		mServiceManager = serviceManager;
		mUiHandler = uiHandler;

		mCurrentProcess = 0;
		mMsrManager = new MsrManager();

		for (int i = 0; i < mAutoStatusBack.length; ++i) {
			mAutoStatusBack[i] = NORMAL_STATUS[i];
		}

		mResponseBuffer = ByteBuffer.allocate(1024);
	}

	int getCurrentProcess() {
		return mCurrentProcess;
	}

	void setCurrentProcess(int process) {
		mCurrentProcess = process;
	}

	/**
	 * Returns to idle and forgets the last status packet, so the next packet is reported even if
	 * unchanged. mStatus and mResponseBuffer are left as they are.
	 */
	void initialize() {
		mCurrentProcess = 0;
		for (int i = 0; i < mAutoStatusBack.length; ++i) {
			mAutoStatusBack[i] = NORMAL_STATUS[i];
		}
	}

	/**
	 * Clean MSR data.
	 */
	void clearMsrData() {
		mMsrManager.clearMsrData();
	}

	void setParam(int param) {
		mParam = param;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MobilePrinter.MESSAGE_READ: {
			// msg.arg1 is the count of valid bytes, and the array can be longer. A status packet
			// is consumed from the front, and any bytes after it are dispatched as a separate
			// reply.
			byte[] buffer = (byte[]) msg.obj;
			boolean isAutoStatusBackMessage = handleAutoStatusBack(buffer, msg.arg1);
			if (isAutoStatusBackMessage && msg.arg1 > 4) {
				dispatchMessage(Arrays.copyOfRange(buffer, 4, msg.arg1));
			} else if (!isAutoStatusBackMessage) {
				// Track data goes to the UI with arg1 PROCESS_MSR_TRACK, and the shared buffer is
				// zeroed, so it is never dispatched as a command reply.
				if (mMsrManager.handleMsrData(buffer)) {
					Message message = obtainMessage(MobilePrinter.MESSAGE_READ, MobilePrinter.PROCESS_MSR_TRACK, -1);
					Bundle bundle = new Bundle();
					byte[][] track = mMsrManager.getTrackDatas();
					bundle.putByteArray("msr_track1", track[0]);
					bundle.putByteArray("msr_track2", track[1]);
					bundle.putByteArray("msr_track3", track[2]);
					message.setData(bundle);

					mUiHandler.sendMessage(message);
					Arrays.fill(buffer, (byte)0x00);
					return;
				}
				dispatchMessage(Arrays.copyOfRange(buffer, 0, msg.arg1));
			}
			break;
		}
		case MobilePrinter.MESSAGE_WRITE: {
			byte[] buffer = (byte[]) msg.obj;

			// Writes are reported only during a firmware update, and the process returns to idle
			// after the first one.
			if (mCurrentProcess == MobilePrinter.PROCESS_UPDATE_FIRMWARE) {
				mCurrentProcess = 0;
				mUiHandler.obtainMessage(MobilePrinter.MESSAGE_WRITE, MobilePrinter.PROCESS_UPDATE_FIRMWARE, -1).sendToTarget();
			}
			break;
		}
		case MobilePrinter.MESSAGE_STATE_CHANGE: {
			// A new connection is not forwarded right away. The printer model is queried first,
			// and the UI is told once that chain ends in dispatchMessage.
			if (msg.arg1 == MobilePrinter.STATE_CONNECTED) {
				mServiceManager.executeCommand(MobilePrinter.PROCESS_CONNECTED,
						Command.PRINTER_ID_PRINTER_MODEL);
			} else {
				mUiHandler.obtainMessage(msg.what, msg.arg1, msg.arg2).sendToTarget();
			}
			break;
		}
		case MobilePrinter.MESSAGE_DEVICE_NAME: {
			String connectedDevice = msg.getData().getString("device_name");

			Message message = obtainMessage(MobilePrinter.MESSAGE_DEVICE_NAME);
			Bundle bundle = new Bundle();
			bundle.putString("device_name", connectedDevice);
			message.setData(bundle);
			mUiHandler.sendMessage(message);
			break;
		}
		case MobilePrinter.MESSAGE_TOAST: {
			String errorText = msg.getData().getString("toast");

			// The error text is sent under what 5 and the "toast" key, the same shape it arrived in.
			Message message = obtainMessage(MobilePrinter.MESSAGE_TOAST);
			Bundle bundle = new Bundle();
			bundle.putString("toast", errorText);
			message.setData(bundle);
			mUiHandler.sendMessage(message);
			break;
		}
		case MobilePrinter.MESSAGE_DEVICE_SET: {
			mUiHandler.obtainMessage(msg.what, msg.obj).sendToTarget();
			break;
		}
		default: {
			break;
		}
		}
	}

	/**
	 * Treats a read as a status packet when at least 4 bytes arrived with byte 1 equal to 0 and
	 * byte 3 equal to 15. It returns true even when the packet is unchanged, so the caller skips
	 * MSR handling. Only a change is reported, as what 2 and arg1 6 with the mapped error mask in
	 * arg2; for example, {0x18, 0x20, 0x00, 0x0F} sets 8 from byte 0 and 2 from byte 1, giving 10.
	 */
	private boolean handleAutoStatusBack(byte[] buffer, int length) {
		if (length >= 4 && buffer.length >= 4 && buffer[1] == 0
				&& buffer[3] == 15) {
			byte[] buff = Arrays.copyOfRange(buffer, 0, 4);
			if (!Arrays.equals(buff, mAutoStatusBack)) {
				mAutoStatusBack = buff;
				int error = 0;

				if ((mAutoStatusBack[0] & 8) == 8) {
					error |= 8;
				}

				if ((mAutoStatusBack[0] & 32) == 32) {
					error |= 32;
				}

				if ((mAutoStatusBack[0] & 64) == 64) {
					error |= 64;
				}

				if ((mAutoStatusBack[1] & 32) == 32) {
					error |= 2;
				}

				if ((mAutoStatusBack[1] & 64) == 64) {
					error |= 4;
				}

				// Both bits 4 and 8 of byte 2 must be set for 12 to be added; either bit alone is
				// ignored.
				if ((mAutoStatusBack[2] & 12) == 12) {
					error |= 12;
				}

				mUiHandler.obtainMessage(2, 6, error)
						.sendToTarget();
			}
			return true;
		}
		return false;
	}

	/**
	 * Overloads Handler.dispatchMessage(Message) rather than overriding it, so it runs
	 * synchronously on the caller's thread; buffer holds only one reply's bytes.
	 */
	public void dispatchMessage(byte[] buffer) {
		switch (mCurrentProcess) {
		case 1: {
			mCurrentProcess = 0;
			mUiHandler.obtainMessage(8).sendToTarget();
			break;
		}
		case 9: {
			mCurrentProcess = 0;
			mUiHandler.obtainMessage(2, 9, -1, buffer).sendToTarget();
			break;
		}
		// Printer model reply
		case 22: {
			// The stored model is the whole frame decoded, with trim stripping the trailing zero
			// byte. Model 2202 continues through the MSR queries in cases 28 to 31, which end with
			// the same what 1, arg1 2 message as the else branch.
			if (buffer.length > 0 && buffer[0] == 0x5F &&
					buffer[buffer.length - 1] == 0x00) {
				mServiceManager.setPrinterModel(new String(buffer).trim());
				if (mServiceManager.getPrinterModel() == 2202) {
					mCurrentProcess = 28;
					mServiceManager.executeCommand(
							Command.SENTINEL_CHARACTER_TRACK1, false);
				} else {
					mCurrentProcess = 0;
					mUiHandler.obtainMessage(1, 2, -1)
							.sendToTarget();
				}
			}
			break;
		}
		case 3: {
			// First of two single-byte status replies: each listed bit is copied into mStatus
			// before the second query is sent under process 4.
			if (buffer.length == 1) {
				if ((buffer[0] & 0x04) == 0x04) {
					mStatus |= 0x04;
				}

				if ((buffer[0] & 0x08) == 0x08) {
					mStatus |= 0x08;
				}

				if ((buffer[0] & 0x20) == 0x20) {
					mStatus |= 0x20;
				}

				if ((buffer[0] & 0x40) == 0x40) {
					mStatus |= 0x40;
				}

				mCurrentProcess = 4;
				mServiceManager.executeCommand(4, 0);
			}
			break;
		}
		case 4: {
			if (buffer.length == 1) {
				// Here a bit pair counts only when both bits are set. Example: a first reply of
				// 0x0C and a second of 0x60 report mStatus 0x6C.
				if ((buffer[0] & 0x0c) == 0x0c) {
					mStatus |= 0x0c;
				}

				if ((buffer[0] & 0x60) == 0x60) {
					mStatus |= 0x60;
				}

				mCurrentProcess = 0;
				mUiHandler.obtainMessage(2, 2, mStatus).sendToTarget();
				mStatus = 0;
			}
			break;
		}
		case 5: {
			if (buffer.length > 0 && buffer[0] == 0x5F &&
					buffer[buffer.length - 1] == 0x00) {
				mCurrentProcess = 0;
				// Copy the text between the leading 0x5F and the terminating 0x00
				byte[] text = new byte[buffer.length - 1];
				for (int pos = 1; pos < buffer.length && buffer[pos] != 0; pos++) {
					text[pos - 1] = buffer[pos];
				}
				String s = new String(text).trim();
				mUiHandler.obtainMessage(2, 5, -1, s).sendToTarget();
			}
			break;
		}
		// NV image key code list
		case 18: {
			// A chunk that would overflow the accumulator discards everything gathered so far,
			// including that chunk, and the process stays at 18.
			if (buffer.length > mResponseBuffer.remaining()) {
				mResponseBuffer.clear();
				break;
			}
			mResponseBuffer.put(buffer);
			if (mResponseBuffer.position() >= 4
					&& mResponseBuffer.get(0) == 0x37
					&& mResponseBuffer.get(1) == 0x72
					&& mResponseBuffer.get(2) == 0x40
					&& mResponseBuffer.get(mResponseBuffer.position() - 1) == 0x00) {
				mCurrentProcess = 0;
				// The single byte 0x06 is sent back once a complete frame is recognized.
				mServiceManager.executeCommand(new byte[] { 0x06 },
						false);

				ArrayList<Integer> keyCodes = new ArrayList<Integer>();
				int pos = 3;
				// Each key code is two ASCII digits after the three-byte header, so '1','2' gives
				// (0x31 - 0x30) * 10 + (0x32 - 0x30) = 12. Parsing stops at the first zero byte.
				while (pos < mResponseBuffer.position() - 1 && mResponseBuffer.get(pos) != 0x00) {
					byte byte1 = mResponseBuffer.get(pos);
					pos++;
					byte byte2 = mResponseBuffer.get(pos);
					pos++;
					keyCodes
							.add((byte1 - 0x30) * 10 + (byte2 - 0x30));
				}
				mResponseBuffer.clear();

				Message msg = mUiHandler.obtainMessage(2, 18, -1);
				// When no codes were found the message carries no bundle, so receivers must handle
				// a missing "nv_image_key_codes" array.
				if (keyCodes.size() > 0) {
					int[] keyCodeIntegrs = new int[keyCodes.size()];
					for (int i = 0; i < keyCodeIntegrs.length; ++i) {
						keyCodeIntegrs[i] = keyCodes.get(i);
					}
					Arrays.sort(keyCodeIntegrs);
					Bundle bundle = new Bundle();
					bundle.putIntArray("nv_image_key_codes", keyCodeIntegrs);
					msg.setData(bundle);
				}
				mUiHandler.sendMessage(msg);
			}
			break;
		}
		case 19: {
			// Any reply, whatever its content, completes this process and the one below.
			mCurrentProcess = 0;
			mUiHandler.obtainMessage(3, 19, -1).sendToTarget();
			break;
		}
		case 20: {
			mCurrentProcess = 0;
			mUiHandler.obtainMessage(3, 20, -1).sendToTarget();
			break;
		}
		case 24: {
			if (buffer.length >= 4 && buffer[0] == 0x37 && (buffer[1] & 0xFF) == 0x80 &&
					buffer[3] == 0x00) {
				mCurrentProcess = 0;
				// buffer[2] is passed as a signed byte, so values above 0x7F arrive in arg2 as
				// negatives.
				mUiHandler.obtainMessage(2, 24, buffer[2]).sendToTarget();
			}
			break;
		}
		case 25: {
			if (buffer.length == 4 && buffer[0] == 0x37 && buffer[1] == 0x45 &&
					buffer[3] == 0x00) {
				byte value = buffer[2];
				mCurrentProcess = 0;
				mUiHandler.obtainMessage(2, 25, value).sendToTarget();
			}
			break;
		}
		case 26: {
			// Only the first byte is checked, and a 1 or 0 is forwarded in arg2.
			if (buffer.length > 0 && (buffer[0] == 0x01 || buffer[0] == 0x00)) {
				mCurrentProcess = 0;
				mUiHandler.obtainMessage(2, 26, buffer[0]).sendToTarget();
			}
			break;
		}
		// Sentinel characters, track 1
		case 28: {
			if (buffer.length >= 3 && buffer[0] == 0x37 && (buffer[1] & 0xFF) == 0x81 &&
					buffer[2] == 0x31 && buffer[buffer.length - 1] == 0x00) {
				// Each track's reply is stored under its track number (1 to 3) before the next
				// track is queried, so the three queries run in order.
				mMsrManager.setSentinelCharacter(buffer, 1);
				mCurrentProcess = 29;
				mServiceManager.executeCommand(
						Command.SENTINEL_CHARACTER_TRACK2, false);
			}
			break;
		}
		// Sentinel characters, track 2
		case 29: {
			if (buffer.length >= 3 && buffer[0] == 0x37 && (buffer[1] & 0xFF) == 0x81 &&
					buffer[2] == 0x32 && buffer[buffer.length - 1] == 0x00) {
				mMsrManager.setSentinelCharacter(buffer, 2);
				mCurrentProcess = 30;
				mServiceManager.executeCommand(
						Command.SENTINEL_CHARACTER_TRACK3, false);
			}
			break;
		}
		// Sentinel characters, track 3
		case 30: {
			if (buffer.length >= 3 && buffer[0] == 0x37 && (buffer[1] & 0xFF) == 0x81 &&
					buffer[2] == 0x33 && buffer[buffer.length - 1] == 0x00) {
				mMsrManager.setSentinelCharacter(buffer, 3);
				mCurrentProcess = 31;
				mServiceManager.executeCommand(
						Command.MSR_ENCRYPTION_STATUS, false);
			}
			break;
		}
		// MSR encryption status
		case 31: {
			if (buffer.length > 0 && (buffer[0] == 0x01 || buffer[0] == 0x00)) {
				// Finishes the post-connection chain that began with the model check in case 22.
				mMsrManager.setEncryption(buffer[0] == 0x01);
				mCurrentProcess = 0;
				mUiHandler.obtainMessage(1, 2, -1)
						.sendToTarget();
			}
			break;
		}
		// MSR encryption setting
		case 27: {
			if (buffer.length >= 3 && buffer[0] == 0x37 && buffer[1] == 0x20 &&
					buffer[2] == 0x00) {
				mCurrentProcess = 0;
				
				// The function-3 command chosen by mParam is followed by
				// MEMORY_SWITCH_SETTING_FUNCTION2, and both are sent in a single write.
				ByteBuffer bufferOfListFile = ByteBuffer.allocate(
						Command.MEMORY_SWITCH_SETTING_FUNCTION3_ENABLE_MSR_ENCRYPTION.length +
						Command.MEMORY_SWITCH_SETTING_FUNCTION2.length);
				
				if (mParam == 1) {
					bufferOfListFile.put(
							Command.MEMORY_SWITCH_SETTING_FUNCTION3_ENABLE_MSR_ENCRYPTION);
				} else {
					bufferOfListFile.put(
							Command.MEMORY_SWITCH_SETTING_FUNCTION3_DISABLE_MSR_ENCRYPTION);
				}
				bufferOfListFile.put(Command.MEMORY_SWITCH_SETTING_FUNCTION2);
				mServiceManager.executeCommand(bufferOfListFile.array(), false);
			}
			break;
		}
		default: {
			break;
		}
		}
	}
}
