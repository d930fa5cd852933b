/*
 * Builds BixolonConnectablePrinter instances without dependency injection, using the default
 * service factory and the code page 852 styled printer.
 */
package hr.selsano.post.client.util.print;

/**
 * Creates {@link BixolonConnectablePrinter} instances.
 */
public class DefaultBixolonPrinterFactory
        implements BixolonPrinterFactory {
    private final BxlServiceFactory      bxlServiceFactory;
    private final BixolonStyledReceiptPrinter bixolonStyledPrinter;

    public DefaultBixolonPrinterFactory() {
        bxlServiceFactory = new DefaultBxlServiceFactory();
        bixolonStyledPrinter = new BixolonStyledReceiptPrinter();
    }

    @Override
    public ConnectablePrinter create() {
        // Each call returns a new printer that creates and configures its own BxlService, while
        // every printer from this factory shares the one styled printer.
        return new BixolonConnectablePrinter(bxlServiceFactory, null, null, bixolonStyledPrinter);
    }
}
