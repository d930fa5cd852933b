/*
 * Prints a Message on the printer implementation that matches the selected Bluetooth device,
 * chosen again on every print from the device name. printMessageContent prints once and turns a
 * failure into a toast. printList wraps the same path in an Observable: it prints the first
 * content, removes it, and emits the message again while contents remain. Each print connects,
 * sends either styled bytes or plain text, then disconnects. Unless the message ignores print
 * failures, a failed message is queued in the print spooler. The chosen printer is kept in a field
 * that the helper methods share.
 */
package hr.selsano.post.client.util.print;

import com.google.common.base.Joiner;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;

import hr.taltalix.pos.domain.commons.Message;
import hr.selsano.post.client.R;
import hr.selsano.post.client.util.LocaleStringFactory;
import hr.selsano.post.client.util.PosPreferences;
import hr.selsano.post.client.util.print.spooler.PrintSpooler;
import hr.selsano.post.client.util.print.spooler.StringPrintJob;
import hr.selsano.post.client.util.print.sprt.SprtConnectablePrinter;
import hr.selsano.post.client.util.print.sunmi.SunmiConnectablePrinterImpl;
import hr.selsano.post.client.util.userFeedback.UserFeedback;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observable;
import rx.Subscriber;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

public class BixolonPrinter
        implements Printer {
    //region Members [Private]
    private ConnectablePrinter connectablePrinter;

    /**
     * The logger.
     */
    protected final Logger logger = LoggerFactory.getLogger(getClass().toString());

    private final PrintSpooler   printSpooler;
    private final QrCodeParser qrCodeParser;
    private final LocaleStringFactory localeStringFactory;
    private final UserFeedback userFeedback;

    private final BxlServiceFactory      bxlServiceFactory;
    private final PosPreferences         posPreferences;
    private final BixolonConnectablePrinter bixolonConnectablePrinter;
    private final BixolonUTFConnectablePrinterImpl bixolonUTFConnectablePrinter;
    private final SprtConnectablePrinter    sprtConnectablePrinter;
    private final SunmiConnectablePrinterImpl    sunmiConnectablePrinter;

    //endregion

    @Inject
    public BixolonPrinter(PrintSpooler printSpooler,
                          QrCodeParser qrCodeParser,
                          LocaleStringFactory localeStringFactory,
                          UserFeedback userFeedback,
                          BxlServiceFactory bxlServiceFactory,
                          PosPreferences posPreferences,
                          BixolonConnectablePrinter bixolonConnectablePrinter,
                          SprtConnectablePrinter sprtConnectablePrinter,
                          BixolonUTFConnectablePrinterImpl bixolonUTFConnectablePrinter,
                          SunmiConnectablePrinterImpl sunmiConnectablePrinter) {
        this.printSpooler = printSpooler;
        this.qrCodeParser = qrCodeParser;
        this.localeStringFactory = localeStringFactory;
        this.userFeedback = userFeedback;

        this.bxlServiceFactory = bxlServiceFactory;
        this.posPreferences = posPreferences;

        this.bixolonConnectablePrinter = bixolonConnectablePrinter;
        this.bixolonUTFConnectablePrinter = bixolonUTFConnectablePrinter;
        this.sprtConnectablePrinter = sprtConnectablePrinter;
        this.sunmiConnectablePrinter = sunmiConnectablePrinter;
    }

    @Override
    public void printMessageContent(Message message)
            throws PrintException {
        try {
            printMessageContentHandler(message);
        } catch (PrintException pe) {
            // The failure is not rethrown. It is spooled and shown as a toast, so callers of
            // printMessageContent never see the PrintException.
            printerErrorHandler(message,
                                pe);
        }
    }

    private ConnectablePrinter getConnectablePrinter() {
        // Only a selected belt printer is considered. With no selection, or with a printer that is
        // not a belt printer, the method returns null without any user feedback.
        if (posPreferences.getSelectedPrinter()
                          .isPresent() && posPreferences.getSelectedPrinter()
                                                        .get()
                                                        .isBeltPrinter()) {
            PrinterWrapper printerWrapper = posPreferences.getSelectedPrinter()
                                                          .get();
            if (!printerWrapper.getMacAddress()
                               .isPresent()) {
                // Without a MAC address no implementation can be chosen, so the user is told and
                // null is returned.
                userFeedback.longToast("Printer nije pronađen, ponovite postupak spajanja");
            } else {
                String deviceName = printerWrapper.getDeviceName()
                                                  .or("");
                // The order of checks matters and matching ignores case. For example, "spp-r200
                // spp-utf" upper-cases to "SPP-R200 SPP-UTF", which ends with SPP-UTF and so gets
                // the UTF printer before the SPP-R200 prefix test runs. A missing name becomes "",
                // which matches nothing and leads to null.
                if (deviceName.toUpperCase()
                              .endsWith(ConnectablePrinter.BIXOLON_UTF_PRINTER_NAME)) {
                    return bixolonUTFConnectablePrinter;
                } else if (deviceName.toUpperCase()
                              .startsWith(ConnectablePrinter.BIXOLON_PRINTER_NAME)) {
                    return bixolonConnectablePrinter;
                } else if (deviceName.toUpperCase()
                              .endsWith(ConnectablePrinter.SPRT_PRINTER_NAME)) {
                    return sprtConnectablePrinter;
                } else if (deviceName.toUpperCase()
                              .startsWith(ConnectablePrinter.SUNMI_PRINTER_NAME)) {
                    return sunmiConnectablePrinter;
                }
            }
        }
        return null;
    }

    private void printMessageContentHandler(Message message)
            throws PrintException {

        // May be null; that is reported as a PrintException so the message is handled like any
        // other print failure.
        connectablePrinter = getConnectablePrinter();
        if (connectablePrinter == null) {
            throw new PrintException("ConnectablePrinter is NULL.");
        }
        logger.info("Print Message Content - qr exist --> " + message.hasQrCode());
        if (message != null) {
            // A message without an identifier is neither printed nor reported as an error.
            if (message.getIdentifier() != null) {
                logger.info("Print message and identifier are not null; identifier --> " + message.getIdentifier());

                // Only the first content is printed per call; printList removes it afterwards and
                // emits the message again for the rest.
                String firstMsgContent = message.getFirstMessageContent();

                // Both flags are nullable, so null counts as false. Either flag sends the content
                // through the selected printer's byte formatter instead of printing it as plain
                // text.
                if ((message.hasQrCode() != null && message.hasQrCode()) || (message.hasStyles() != null
                        && message.hasStyles())) {
                    logger.info("Print byteContent");
                    byte[] printData = connectablePrinter.prepareDataForQrPrint(firstMsgContent);
                    printByteContent(printData);
                } else {
                    logger.info("Print string content");
                    printStringContent(firstMsgContent);
                }

            }
        }
    }

    private void printByteContent(byte[] data)
            throws PrintException {
        checkNotNull(data,
                     "Content is NULL.");
        checkState(connectablePrinter != null,
                   "ConnectablePrinter is NULL.");

        // connect() throws when the printer cannot be reached, so nothing is sent and the finally
        // block below is never entered.
        connectablePrinter.connect();

        try {
            // The command bytes are decoded as UTF-8 only to produce the log line.
            logger.info("Trying to print --> " + new String(data, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            connectablePrinter.print(data);
        } finally {
            if(connectablePrinter != null ) {
                try {
                    // The pause runs even when print() throws, and an interrupted sleep skips
                    // disconnect(). For BixolonConnectablePrinter a second disconnect is harmless,
                    // because its disconnect() checks for a null service.
                    Thread.sleep(1000);
                    connectablePrinter.disconnect();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void printStringContent(String content)
            throws PrintException {
        logger.info("Print string content");
        checkNotNull(content,
                "Content is NULL.");
        checkState(connectablePrinter != null,
                "ConnectablePrinter is NULL.");

        connectablePrinter.connect();

        logger.info("Trying to print --> " + content);
        try {
            connectablePrinter.print(content);
        } finally {
            if(connectablePrinter != null ) {
                // Disconnects even when print throws; unlike the byte path, there is no pause
                // first.
                connectablePrinter.disconnect();
            }
        }
    }

    @Override
    public Observable<Message> printList(final Message message) {
        // Nothing runs until subscription, and each subscription prints at most the message's
        // first content.
        return Observable.create(new Observable.OnSubscribe<Message>() {
            @Override
            public void call(Subscriber<? super Message> subscriber) {
                // The predicate reports whatever string it receives as an onError carrying
                // getMsgToShow(), then answers false. When printMessage returns false, this method
                // sends no onNext or onCompleted.
                if (message.printMessage(new Predicate<String>() {
                    @Override
                    public boolean apply(String s) {
                        printError(subscriber,
                                   s,
                                   message.getMsgToShow());
                        return false;
                    }
                })) {
                    logger.info("Message needs to be printed!!!");

                    // A message with no contents completes at once without touching the printer.
                    if (message.getContents()
                               .isEmpty()) {
                        subscriber.onCompleted();
                        return;
                    }
                    try {
                        printMessageContentHandler(message);
                        // The printed content is removed only after a successful print, so a
                        // failure leaves it in the message that gets spooled.
                        message.removePrintedContent();
                    } catch (PrintException pe) {
                        // Returns after onError so the check below cannot call onNext or
                        // onCompleted on the same subscriber.
                        printerErrorHandler(subscriber,
                                            message,
                                            pe);
                        return;
                    }

                    // Example: with two contents, the first is printed and one remains, so onNext
                    // fires and the stream stays open for the subscriber to print again. Once no
                    // contents remain, the stream completes.
                    if (!message.getContents()
                                .isEmpty()) {
                        subscriber.onNext(message);
                    } else {
                        subscriber.onCompleted();
                    }
                }
            }
        });
    }

    private void printerErrorHandler(Message message,
                                     Throwable e) {
        String    errorPrefix      = e.getMessage();
        // errorPrefix is only logged. The user always sees the localized error_printing text, with
        // the spooler note appended when the job is queued.
        String errorMessage = localeStringFactory.fetchResource(R.string.error_printing);
        if (!Strings.isNullOrEmpty(errorPrefix)) {
            logger.error(errorPrefix);
        }

        if (!message.getIgnorePrintFailures()) {
            StringPrintJob printJob = StringPrintJob.createPrintJob(Calendar.getInstance(),
                                                                    message);
            printSpooler.addGeneralPrintJob(printJob);
            errorMessage = Joiner.on(" ")
                                 .join(errorMessage,
                                       localeStringFactory.fetchResource(R.string.error_printing_spooler));
        }
        userFeedback.shortToast(errorMessage);
    }

    /**
     * Follows the same spooling rule as the toast variant; the text simply reaches the subscriber
     * through onError instead of a toast.
     */
    private void printerErrorHandler(Subscriber<? super Message> subscriber,
                                     Message message,
                                     Throwable e) {
        String    errorPrefix      = e.getMessage();
        String errorMessage = localeStringFactory.fetchResource(R.string.error_printing);
        if (!Strings.isNullOrEmpty(errorPrefix)) {
            logger.error(errorPrefix);
        }

        if (!message.getIgnorePrintFailures()) {
            StringPrintJob printJob = StringPrintJob.createPrintJob(Calendar.getInstance(),
                                                                    message);
            printSpooler.addGeneralPrintJob(printJob);
            errorMessage = Joiner.on(" ")
                                 .join(errorMessage,
                                       localeStringFactory.fetchResource(R.string.error_printing_spooler));
        }
        subscriber.onError(new PrintException(errorMessage));
    }

    /**
     * Used by the printMessage predicate: s is only logged, while the error delivered to the
     * subscriber carries errorMessage.
     */
    private void printError(Subscriber subscriber,
                            String s,
                            String errorMessage) {
        logger.info(s);
        subscriber.onError(new PrintException(errorMessage));
    }
}
