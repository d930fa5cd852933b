/*
 * Finds the first attached USB device with a printer-class interface, claims it, sends it byte
 * commands and listens for its status replies on a background thread. connect() scans devices
 * through findUsbInterface, opens and claims one through setUsbInterface, which picks the bulk
 * endpoints in setDevice, then starts run() and sends the enable command. sendCommand writes on
 * the OUT endpoint in chunks, while run() keeps queuing reads on the IN endpoint. Replies that
 * pass a bit filter and differ from the last one kept in storebuffer are passed to BxlService with
 * the handler and activity. disconnect() sends the disable command before releasing the
 * connection, which also ends the reader loop.
 */
package com.bixolon.android.library;

import android.app.Activity;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Handler;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Map;

public class UsbLauncher implements Runnable {
	private static final int STATE_DONE = 0;
	private static final int STATE_RUNNING = 1;
	private static final String TAG = "BXLSERVICE";
	/**
	 * These two commands are sent by connect after the reader thread starts and by disconnect
	 * while the connection is still open.
	 */
	private final byte[] ENABLE_LSB = new byte[] { 0x1D, 0x61, 0x0F };
	private final byte[] DISABLE_LSB = new byte[] { 0x1D, 0x61, 0x00 };
	/**
	 * Largest chunk per bulkTransfer in sendCommand; for example a 40000-byte command goes out as
	 * 16384, 16384 and 7232 bytes.
	 */
	static final int MAX_TRANSFER_LENGTH = 16 * 1024;

	private UsbManager mUsbManager;
	private UsbDevice mDevice;
	private UsbInterface mInterface;
	private UsbEndpoint mEndpointIn;
	private UsbEndpoint mEndpointOut;
	private UsbDeviceConnection mConnection;
	/**
	 * Supplied by the caller and wrapped by run, so its length sets the size of each IN request
	 * and the zeroing in run writes into the caller's array.
	 */
	private byte[] mBuffer;
	private Activity mActivity;
	private Handler mHandler;
	/**
	 * run sets this to RUNNING itself, and disconnect sets it to DONE; the reader loop also exits
	 * when requestWait fails.
	 */
	private int mState;
	private Thread mThread;
	private int mResponseWaitTime;

	public UsbLauncher(UsbManager manager, Activity activity, Handler handler,
			byte[] buffer) {
		mUsbManager = manager;
		mActivity = activity;
		mHandler = handler;
		mBuffer = buffer;
	}

	/**
	 * The first device whose matching interface both opens and claims wins; a device with no
	 * matching interface yields null, which setUsbInterface rejects after closing any current
	 * connection. Returns false and starts no thread when nothing matched.
	 */
	public boolean connect() {
		boolean equipped = false;
		Map<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
		Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
		UsbDevice device;
		// 연결된 기기 중 프린터 인터페이스를 가진 첫 기기에 연결한다
		while (deviceIterator.hasNext()) {
			device = deviceIterator.next();
			UsbInterface usbInterface = findUsbInterface(device);
			equipped = setUsbInterface(device, usbInterface);
			if (equipped)
				break;
		}

		if (equipped) {
			mThread = new Thread(this);
			mThread.start();
			sendCommand(ENABLE_LSB);
		}
		return equipped;
	}

	/**
	 * The disable command goes first because sendCommand writes nothing once mConnection is null;
	 * afterwards the pending read fails or mState is DONE, so run exits.
	 */
	public void disconnect() {
		sendCommand(DISABLE_LSB);
		setUsbInterface(null, null);
		mState = STATE_DONE;
		mThread = null;
	}

	/**
	 * Always tears down the current connection first, so passing two nulls is a pure disconnect.
	 * On a failed claim the new connection is closed and all fields stay null, so the method
	 * returns false.
	 */
	private boolean setUsbInterface(UsbDevice device,
			UsbInterface usbInterface) {
		if (mConnection != null) {
			if (mInterface != null) {
				mConnection.releaseInterface(mInterface);
				mInterface = null;
			}
			mConnection.close();
			mDevice = null;
			mConnection = null;
		}
		if (device != null && usbInterface != null) {
			UsbDeviceConnection connection = mUsbManager.openDevice(device);
			if (connection != null) {
				TextLog.log.o(TAG, "open succeeded");
				if (connection.claimInterface(usbInterface, true)) {
					TextLog.log.o(TAG, "claim interface succeeded");
					mDevice = device;
					mConnection = connection;
					mInterface = usbInterface;
					// setDevice reads mInterface, so it must come after that field is set; its
					// IllegalArgumentException for a missing endpoint pair reaches connect's
					// caller.
					setDevice(device);
					TextLog.log.o(TAG, "call start");
					return true;
				} else {
					TextLog.log.o(TAG, "claim interface failed");
					connection.close();
				}
			} else {
				TextLog.log.o(TAG, "open failed");
			}
		}
		return false;
	}

	/**
	 * Returns the first interface of the printer class with subclass 1 and protocol 2, or null
	 * when no interface matches.
	 */
	private static UsbInterface findUsbInterface(UsbDevice device) {
		TextLog.log.o(TAG, "findUsbInterface " + device);
		UsbInterface intf = null;
		int count = device.getInterfaceCount();
		for (int i = 0; i < count; i += 1) {
			intf = device.getInterface(i);
			TextLog.log.o("intf.getInterfaceClass(): " +
					intf.getInterfaceClass() + "\n" +
					"intf.getInterfaceSubclass(): " +
					intf.getInterfaceSubclass() + "\n" +
					"intf.getInterfaceProtocol(): " +
					intf.getInterfaceProtocol());
			//인터페이스 검색 (프린터 클래스, 양방향 프로토콜)
			if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER
					&& intf.getInterfaceSubclass() == 1
					&& intf.getInterfaceProtocol() == 2)
				return intf;
		}
		return null;
	}

	private void setDevice(UsbDevice device) {
		TextLog.log.o(TAG, "setDevice " + device);
		UsbEndpoint epOut = null;
		UsbEndpoint epIn = null;

		// Only bulk endpoints count, and if several share a direction the last one seen is kept.
		for (int i = 0; i < mInterface.getEndpointCount(); i += 1) {
			UsbEndpoint endpoint = mInterface.getEndpoint(i);
			if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
				if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
					epOut = endpoint;
				} else {
					epIn = endpoint;
				}
			}
		}
		if (epOut == null || epIn == null) {
			throw new IllegalArgumentException("not all endpoints found");
		}
		mEndpointOut = epOut;
		mEndpointIn = epIn;
	}

	/**
	 * Synchronized so that chunks from two callers don't interleave. Returns the running sum of
	 * bulkTransfer results, so a failed first chunk returning -1 yields -1. It returns 0 with no
	 * connection, or when any exception is caught, including a null command.
	 */
	public int sendCommand(byte[] command) {
		try {
			TextLog.log.o("sendCommand(" + command.length + ")");

			synchronized (this) {

				int total = 0;
				int response = 0;

				if (mConnection != null) {

					byte[] buffer = null;
					while (response >= 0 && total < command.length) {
						int len = (command.length - total) >= MAX_TRANSFER_LENGTH ? MAX_TRANSFER_LENGTH
								: (command.length - total);

						buffer = new byte[len];
						for (int index = 0; index < len; index += 1) {
							// Chunk bytes are taken from the offset reached so far, so the second
							// 16384-byte chunk starts at index 16384.
							buffer[index] = command[index + total];
						}

						TextLog.log.o(TAG, "start bulkTransfer");
						response = mConnection.bulkTransfer(mEndpointOut,
								buffer, len, 0);
						Log.i("BxlService", "data transferred (" + response
								+ ") [" + toHexString(buffer) + "]");

						total += response;
						TextLog.log.o(TAG, "bulkTransfer(mEndpointOut): "
								+ response + "(total: " + total + ")");
					}
				}
				return total;
			}
		} catch (Exception e) {
			TextLog.log.o(TAG, e.toString());
		}
		return 0;
	}

	//바이트어레이의 Hex string 변환
	private String toHexString(byte[] data) {
		if (data == null) {
			return null;
		}
		else {
			StringBuffer buffer = new StringBuffer();
			for (int index = 0; index < data.length; index++) {
				// Masking with 0xFF turns negative bytes into 0 to 255, and one-digit values get a
				// leading zero, so {0x1D, 0x05, -1} prints as "1d 05 ff".
				String bt = Integer.toHexString(0xFF & data[index]);
				if (bt.length() == 1) {
					buffer.append('0');
				}
				buffer.append(bt);
				if (index < data.length - 1) {
					buffer.append(' ');
				}
			}
			return buffer.toString();
		}
	}

	/**
	 * Milliseconds run sleeps after each handled reply before zeroing the buffer; it stays 0 until
	 * this is called.
	 */
	void setResponseWaitTime(int miliSec) {
		mResponseWaitTime = miliSec;
	}

	// 최종 수신 상태값 백업 버퍼
	byte storebuffer[] = { 0x14, 0x00, 0x00, 0x0F };

	/**
	 * Needs mConnection and mEndpointIn from a successful connect, because the request is
	 * initialized once from them. Each pass queues one IN read over the whole buffer and blocks in
	 * requestWait until it completes.
	 */
	@Override
	public void run() {
		ByteBuffer buffer = ByteBuffer.wrap(mBuffer);
		UsbRequest response = new UsbRequest();
		response.initialize(mConnection, mEndpointIn);
		mState = STATE_RUNNING;
		// 버퍼 요청을 반복하는데 계속 데이터를 요청한다. 받을 데이터가 있는가 없는가 판단하기 위해
		while (mState == STATE_RUNNING) {
			response.queue(buffer, buffer.capacity());

			// 값이 있어서 받은경우 뭔가 있다면 값을 뱉어낸다.
			// mConnection is set null.
			if (mConnection != null && mConnection.requestWait() == response) {
				// 에러 검사 부분
				TextLog.log.o(TAG, "got status " + toHexString(buffer.array()));
				TextLog.log.o(TAG, "test storebuffer " + toHexString(storebuffer));
				TextLog.log.o(TAG, "length" + storebuffer.length);
				// Only replies with bit 0x10 set in byte 0 and 0x0F in byte 3 count as status; any
				// other reply only sets BxlService.recievedState.
				if (((buffer.get(0) & 0x10) == 0x10) && (buffer.get(3) == 0x0F)) { // 에러검사 및 필터링 부분
					// 수신값 중복 검사(최종 수신값을 백업해 두고 내용이 같으면 콜백함수를 실행하지 않는다.
					if (storebuffer[0] == buffer.get(0)
							&& storebuffer[1] == buffer.get(1)
							&& storebuffer[2] == buffer.get(2)) {
						// 프린터명령에 대한 수신 데이터 값이 서로 같은 경우 아래 콜백함수를 실행하지 않는다.
						continue;
					} else {
						// A reply equal to storebuffer in bytes 0 to 2 loops back at once,
						// skipping the callback, the sleeps and the zeroing. Because storebuffer
						// starts as 14 00 00 0F, a first reply with those bytes is never
						// forwarded.
						storebuffer[0] = buffer.get(0);
						storebuffer[1] = buffer.get(1);
						storebuffer[2] = buffer.get(2);
						storebuffer[3] = buffer.get(3);

						BxlService.transmitLastStatusBack(storebuffer,
								mHandler, mActivity); // 콜백함수 실행
						// Resets the position and limit so the next queue call gets the full
						// capacity again.
						buffer.clear();
					}
				} else {
					BxlService.recievedState = true; //명령에 대한 수신데이터가 있음을 표시
				}

				TextLog.log.o(TAG, "mResponseWaitTime: " + mResponseWaitTime);

				try {
					Thread.sleep(mResponseWaitTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				TextLog.log.o(TAG, "UsbLauncher: clear buffer");
				// Zeroes the whole backing array so bytes left from an earlier, longer reply are
				// not read as part of the next one.
				for (int index = 0; index < buffer.capacity(); index++) {
					buffer.put(index, (byte) 0);
				}

				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					TextLog.log.o(TAG, e.toString());
				}

				// 값이 없어서 받지 못한경우 못 받으니 멈춘다. 스레드 중단
			} else {
				// 이쪽으로 들어오면 장치와의 연결이 끊어진것으로 판단한다
				TextLog.log.o(TAG, "requestWait failed, exiting");
				// Reached when mConnection is null or requestWait returns null or a different
				// request; the thread then ends without resetting mState.
				break;
			}
		}
	}
}
