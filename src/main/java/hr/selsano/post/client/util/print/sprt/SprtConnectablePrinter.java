/*
 * Connects to and prints on a Bluetooth receipt printer through the PrinterInstance SDK. connect
 * resolves the device from the stored MAC address or from bonded devices, then either starts
 * pairing or, when already bonded, opens the SDK connection. print and disconnect use the mPrinter
 * that openPrinter creates, so connect must succeed first. Pairing results arrive through a
 * bond-state broadcast receiver that is registered while pairing and unregistered on bond success
 * or cancellation.
 */
package hr.selsano.post.client.util.print.sprt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.google.inject.Inject;
import com.printer.sdk.PrinterInstance;

import hr.selsano.post.client.util.PosPreferences;
import hr.selsano.post.client.util.print.ConnectablePrinter;
import hr.selsano.post.client.util.print.FormatContentParser;
import hr.selsano.post.client.util.print.FormatedPrintStringElement;
import hr.selsano.post.client.util.print.PrintException;
import hr.selsano.post.client.util.print.SprtStyledReceiptPrinter;
import hr.selsano.post.client.util.print.StyledReceiptPrinter;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SprtConnectablePrinter implements ConnectablePrinter {

	protected final Logger logger = LoggerFactory.getLogger(getClass().toString());

	private final PosPreferences posPreferences;

	protected final StyledReceiptPrinter printer;

	@Inject
	public SprtConnectablePrinter(PosPreferences posPreferences, Context context) {
		this.posPreferences = posPreferences;
		this.printer = new SprtStyledReceiptPrinter();
		this.mContext = context;
		// Main-looper handler, so SDK messages and the 102 message sent on bond cancellation are
		// delivered on the UI thread.
		this.mHandler = new Handler(context.getMainLooper());
	}

	private static final String TAG = "BluetoothOpertion";

	private PrinterInstance mPrinter;
	private Handler mHandler;
	private BluetoothDevice mDevice;
	private Context mContext;

	private boolean hasRegBoundReceiver;// 绑定接受的接收者的注册状态
	private BroadcastReceiver boundDeviceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				BluetoothDevice d = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Skips bond changes of other devices; mDevice is assigned before the receiver is
				// registered, so it is set here.
				if (!mDevice.equals(d)) {
					return;
				}
				switch (d.getBondState()) {
				case BluetoothDevice.BOND_NONE:
					// rePair is cleared before re-pairing, so if the new pairing also ends in
					// BOND_NONE the cancel branch runs instead of looping.
					if (rePair) {
						rePair = false;
						logger.info("BluetoothOpertion ----->  removeBond success, wait create bound.");
						// 创建绑定
						PairOrRePairDevice(false, d);
					} else {
						// 绑定取消，需要注销绑定接收者
						if (hasRegBoundReceiver) {
							// Guarded by the flag because unregistering a receiver that is not
							// registered throws IllegalArgumentException.
							mContext.unregisterReceiver(boundDeviceReceiver);
							hasRegBoundReceiver = false;
							mHandler.obtainMessage(102).sendToTarget();
							logger.info("BluetoothOpertion ----->  bound cancel");
						}
					}
					break;

				case BluetoothDevice.BOND_BONDING:
					logger.info("BluetoothOpertion ----->  bounding......");
					break;
				// Bonding does not open the printer here; a later connect call sees BOND_BONDED
				// and opens it.
				case BluetoothDevice.BOND_BONDED:
					logger.info("BluetoothOpertion ----->  bound success");
					// 绑定成功后，注销绑定的接收者
					if (hasRegBoundReceiver) {
						mContext.unregisterReceiver(boundDeviceReceiver);
						hasRegBoundReceiver = false;
					}
					break;
				}
			}
		}
	};

	@Override
	public void disconnect() {
		mPrinter.closeConnection();
	}

	@Override
	public void print(String contents) throws PrintException {
		if (PrinterInstance.mPrinter == null) {
			throw new PrintException();
		}
		mPrinter.setPrinter(17, 45);
		mPrinter.sendBytesData(printer.getStringPrinterData(contents));
	}

	@Override
	public void print(byte[] data) throws PrintException {
		if (PrinterInstance.mPrinter == null) {
			throw new PrintException();
		}
		// Raw bytes, such as those from prepareDataForQrPrint, go out without the setPrinter call
		// used for strings.
		mPrinter.sendBytesData(data);
	}

	/**
	 * Written only by openPrinter and by a pairing failure, so it keeps its last value across
	 * connect calls.
	 */
	private boolean isConnected = false;

	private boolean rePair;// 重新配对会删除配对，故而需要重新配对;

	@Override
	public void connect() throws PrintException {
		BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();

		// With no selected printer, mDevice keeps what an earlier call set and is null on the
		// first call, which the check below rejects.
		if (posPreferences.getSelectedPrinter().isPresent()) {
			if (posPreferences.getSelectedPrinter().get().getMacAddress().isPresent()) {
				mDevice = mAdapter.getRemoteDevice(posPreferences.getSelectedPrinter().get().getMacAddress().get());
			} else {
				// When no bonded device name ends in "BT PRINTER", discoverDevices returns null
				// and the connection fails.
				String address = discoverDevices();
				if (address == null) {
					throw new PrintException("Greška sa spajanjem");
				}
				mDevice = mAdapter.getRemoteDevice(address);
			}
		}
		if (mDevice == null) {
			throw new PrintException("Greška sa spajanjem");
		}

		// Unbonded devices only start pairing, which completes asynchronously, so connect then
		// throws unless an earlier openPrinter left isConnected true; a device in BOND_BONDING
		// matches neither branch.
		if (mDevice.getBondState() == BluetoothDevice.BOND_NONE) {
			logger.info("BluetoothOpertion ---->  device.getBondState() is BluetoothDevice.BOND_NONE");
			// 配对绑定
			PairOrRePairDevice(false, mDevice);
		} else if (mDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
			rePair = false;
			openPrinter();
		}
		// isConnected reflects the result of the last openConnection attempt.
		if (!isConnected) {
			logger.info("SPRT se nije uspio spojiti");
			throw new PrintException("Greška sa spajanjem");
		}
	}

	public String discoverDevices() {
		final BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
		// Restarts discovery, but the result comes only from already bonded devices: the first, in
		// set order, whose name ends in the suffix, e.g. "Kitchen BT PRINTER" matches and "BT
		// PRINTER 2" does not.
		if (mAdapter.isDiscovering()) {
			mAdapter.cancelDiscovery();
		}
		mAdapter.startDiscovery();
		Set<BluetoothDevice> pairedDevices = mAdapter.getBondedDevices();
		if (pairedDevices.size() > 0) {
			for (BluetoothDevice device : pairedDevices) {
				if (device.getName().endsWith("BT PRINTER")) {
					return device.getAddress();
				}
			}
		}
		return null;
	}

	/**
	 * Marks the printer connected only when the SDK instance exists and openConnection
	 * succeeds.
	 */
	private void openPrinter() {
		mPrinter = PrinterInstance.getPrinterInstance(mDevice, mHandler);
		if (mPrinter != null) {
			isConnected = mPrinter.openConnection();
		}
	}

	/**
	 * Registers the bond receiver once and records the device as mDevice, then calls createBond or
	 * removeBond looked up by name through reflection; returns that call's result, or false if
	 * anything throws, which also clears isConnected.
	 */
	private boolean PairOrRePairDevice(boolean isRemove, BluetoothDevice device) {
		boolean actionState = false;

		try {
			if (!hasRegBoundReceiver) {
				mDevice = device;
				// 添加一个广播接收器，接收配对绑定广播
				IntentFilter intent = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
				mContext.registerReceiver(boundDeviceReceiver, intent);
				hasRegBoundReceiver = true;
			}
			Method Action = null;
			if (isRemove) {
				Action = BluetoothDevice.class.getMethod("removeBond"); // 释放配对
			} else {
				Action = BluetoothDevice.class.getMethod("createBond"); // 配对
			}
			// True means only that the request started; the bond outcome arrives later in
			// boundDeviceReceiver.
			actionState = (Boolean) Action.invoke(device);
			if (isRemove) {
				logger.info("BluetoothOpertion ----->  removeBond is success? : " + actionState);
			} else {
				logger.info("BluetoothOpertion  ----->  createBond is success? : " + actionState);
			}
		} catch (Exception e) {
			logger.info("BluetoothOpertion  ----->  removeBond or createBond failed.");
			e.printStackTrace();
			isConnected = false;
		}

		return actionState;
	}

	@Override
	public byte[] prepareDataForQrPrint(String qrContent) throws PrintException {
		// The parsed format elements are stored on the shared styled printer, whose
		// getPrinterCommand builds the bytes returned here.
		FormatContentParser parser = new FormatContentParser();
		List<FormatedPrintStringElement> elements = parser.parseFormatedCode(qrContent);
		printer.setFormatedElementsList(elements);
		return printer.getPrinterCommand();

	}

	@Override
	public boolean canPrint() {
		return false;
	}

	@Override
	public String getCardData() {
		return null;
	}

	@Override
	public boolean isConnected() {
		return false;
	}

}
