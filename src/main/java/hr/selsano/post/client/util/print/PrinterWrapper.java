/*
 * Pairs a domain printer with a MAC address and device name, handing the unset ones back as absent
 * Optionals.
 */
package hr.selsano.post.client.util.print;

import org.roboguice.shaded.goole.common.base.Optional;

public class PrinterWrapper {
	private hr.taltalix.pos.domain.commons.Printer printer;
	private String macAddress;
	private String deviceName;


	public PrinterWrapper(hr.taltalix.pos.domain.commons.Printer printer, String macAddress, String deviceName) {
		this.printer = printer;
		this.macAddress = macAddress;
		this.deviceName = deviceName;
	}

	/**
	 * Leaves MAC address and device name null until their setters run.
	 */
	public PrinterWrapper(hr.taltalix.pos.domain.commons.Printer printer) {
		this.printer = printer;
	}

	public hr.taltalix.pos.domain.commons.Printer getPrinter() {
		return printer;
	}

	public void setPrinter(hr.taltalix.pos.domain.commons.Printer printer) {
		this.printer = printer;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	/**
	 * Falls back only when no printer is set; a set printer whose name is null still returns null.
	 */
	public String getName(String defaultNameIfNull) {
		return Optional.fromNullable(printer).isPresent() ? printer.getName() : defaultNameIfNull;
	}

	public Optional<String> getMacAddress() {
		return Optional.fromNullable(this.macAddress);
	}

	public Optional<String> getDeviceName() {
		return Optional.fromNullable(this.deviceName);
	}

	/**
	 * Needs a printer with a non-null id; the match ignores case, so "BELT PRINTER" counts.
	 */
	public boolean isBeltPrinter() {
		return printer.getId().equalsIgnoreCase("Belt printer");
	}

	@Override
	public String toString() {
		// Unset fields show as "null", e.g. "null\nnull" after the one-argument constructor.
		return deviceName + "\n" + macAddress;
	}
}
