/*
 * Pairs an Android BluetoothDevice with a display name and address, which toString shows on two
 * lines.
 */
package hr.selsano.post.client.util.userFeedback;

import android.bluetooth.BluetoothDevice;

public class BluetoothDeviceWrapper {

	private BluetoothDevice device;
	private String name;
	private String macAdrress;

	public BluetoothDeviceWrapper(String name, String macAdrress, BluetoothDevice device) {
		super();
		this.name = name;
		this.macAdrress = macAdrress;
		this.device = device;
	}

	/**
	 * The device must be non-null; its name and address are copied once, here.
	 */
	public BluetoothDeviceWrapper(BluetoothDevice device) {
		super();
		this.device = device;
		this.name = device.getName();
		this.macAdrress = device.getAddress();
	}

	public String getWrappedData(){
		// Reads the device directly, so the result can differ from the name and address given to
		// the first constructor.
		return device.getAddress() + " " + device.getName();
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	public String getMacAdrress() {
		return macAdrress;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name + "\n" + macAdrress;
	}


}
