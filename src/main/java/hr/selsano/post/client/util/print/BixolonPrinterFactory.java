package hr.selsano.post.client.util.print;

/**
 * Creates {@link ConnectablePrinter} instances.
 */
public interface BixolonPrinterFactory
{
    /**
     * Each call returns a new printer instance.
     */
    ConnectablePrinter create();
}
