/*
 * Turns text or styled elements into printer bytes; getPrinterCommand needs the element list set
 * first.
 */
package hr.selsano.post.client.util.print;

import java.util.List;

public interface StyledReceiptPrinter {

    byte[] getStringPrinterData(String s);

    byte[] getPrinterCommand();

    void setFormatedElementsList(List<FormatedPrintStringElement> formatedElementsList);
}
