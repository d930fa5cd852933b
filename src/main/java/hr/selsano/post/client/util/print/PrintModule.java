/*
 * Guice bindings for printing: Printer resolves to BixolonPrinter, one DefaultBxlServiceFactory
 * instance is shared by every injection, and the printer factory is built eagerly as a singleton.
 */
package hr.selsano.post.client.util.print;

import android.content.Context;

import app.akexorcist.bluetotohspp.library.BluetoothSPP;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;

public class PrintModule extends AbstractModule {

	@Override
	protected void configure() {
		bind(Printer.class).to(BixolonPrinter.class);
		bind(BxlServiceFactory.class).toInstance(new DefaultBxlServiceFactory());
		bind(BixolonPrinterFactory.class).to(DefaultBixolonPrinterFactory.class).asEagerSingleton();
	}

	/**
	 * Builds a new BluetoothSPP for each injection.
	 */
	@Provides
	public BluetoothSPP provideBluetoothSPP(Context context) {
		return new BluetoothSPP(context);
	}
}
