/*
 * A common contract for printers that connect for each job. BixolonPrinter matches the name
 * constants against upper-cased Bluetooth device names, either as a prefix or as a suffix.
 */
package hr.selsano.post.client.util.print;

public interface ConnectablePrinter {

    /**
     * These values must stay upper case, because device names are upper-cased before comparison.
     */
    String BIXOLON_PRINTER_NAME = "SPP-R200";
    String BIXOLON_UTF_PRINTER_NAME = "SPP-UTF";
    String SPRT_PRINTER_NAME = "BT PRINTER";
    String SUNMI_PRINTER_NAME = "INNERPRINTER";

    void connect() throws PrintException;

    boolean isConnected();

    void disconnect();

    boolean canPrint();

    /**
     * Print content
     */
    void print(String content) throws PrintException;

    void print(byte[] data) throws PrintException;

    String getCardData();

    byte[] prepareDataForQrPrint(String content) throws PrintException;

}
