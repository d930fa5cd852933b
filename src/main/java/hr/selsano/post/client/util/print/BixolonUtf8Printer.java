/*
 * A styled receipt printer that differs from its parent only by using the UTF-8 code page.
 */
package hr.selsano.post.client.util.print;

import hr.selsano.bixolon.driver.command.print.CodePage;

public class BixolonUtf8Printer
        extends BixolonStyledReceiptPrinter {
    @Override
    protected CodePage getCodePage() {
        return CodePage.UTF_8;
    }
}
