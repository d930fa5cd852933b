/*
 * Sends sale, void, confirmation, reprint and card-read requests over a line-based TCP socket to a
 * local service on localhost port 6666, and exposes each operation as an RxJava Observable. Each
 * operation builds a request object whose toString is the wire message. On every subscription it
 * opens a new socket, writes the message and reads all lines until the peer closes the stream. It
 * then strips the STX/ETX framing and emits the first line that starts with 002 or with that
 * operation's own reply code. The subscriber gets one onNext followed by onCompleted, or onError
 * on any failure. No state is shared between calls apart from the logger.
 */
package hr.selsano.post.client.util.monri;

import hr.taltalix.pos.domain.commons.value.Money;
import hr.selsano.post.client.util.ErrorMessage;
import hr.selsano.post.client.util.PaymentProviderService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observable;
import rx.Subscriber;

public class MonriService implements PaymentProviderService {

    private final Logger logger = LoggerFactory.getLogger(getClass().toString());

    public static final String REJECT_CONFIRMATION_REQUEST = "0";
    public static final String APPROVE_CONFIRMATION_REQUEST = "1";

    private static final String LOCALHOST = "localhost";
    /**
     * All operations connect to this fixed local endpoint, with one new socket per subscription
     * and no connection reuse.
     */
    private static final int PORT = 6666;

    /**
     * The work runs only when the Observable is subscribed, and it runs again on each
     * subscription, so subscribing twice sends two sale requests. createSale rejects a null or
     * empty terminal or amount string before any socket is opened.
     */
    @Override
    public Observable<String> purchase(String eftTerminalOcc, BigDecimal total, BigDecimal eurTip) {
        return Observable.create(subscriber -> {
            String totalAmount = Money.getCents(total);
            // compareTo is used instead of equals so that 0.00 also counts as no tip, because
            // BigDecimal.equals treats 0.00 and 0 as different. When there is no tip, the tip
            // field of the message is left empty.
            String tipAmount = isNoTip(eurTip) ? "" : Money.getCents(eurTip);
            MonriTransactionRequest monriTransactionRequest = MonriTransactionRequest.createSale(eftTerminalOcc, totalAmount, tipAmount);
            processTransaction(monriTransactionRequest, subscriber);
        });
    }

    /**
     * initialAmount and invoiceNumber are passed through unchanged. createVoid takes the invoice
     * before the amount, which is the reverse of this method's parameter order.
     */
    @Override
    public Observable<String> storno(String eftTerminalOcc, String initialAmount, String invoiceNumber) {
        return Observable.create(subscriber -> {
            MonriTransactionRequest monriTransactionRequest = MonriTransactionRequest.createVoid(eftTerminalOcc, invoiceNumber, initialAmount);
            processTransaction(monriTransactionRequest, subscriber);
        });
    }

    /**
     * The reply is the first received line that starts with 002 or 030.
     */
    @Override
    public Observable<String> finalizeTransaction(String eftTerminalOcc, String confirmation, String invoice) {
        return Observable.create(subscriber -> {
            MonriConfirmTransactionRequest confirmTransactionRequest = MonriConfirmTransactionRequest.create(eftTerminalOcc, confirmation, invoice);

            // try-with-resources closes the socket before the catch block runs, which is why the
            // catch logs the socket as closed.
            try (Socket finalizeSocket = getSocket()) {
                String[] arrayResponse = startCommunication(finalizeSocket, confirmTransactionRequest);
                subscriber.onNext(getResponse(arrayResponse, "030"));
                subscriber.onCompleted();
            } catch (Exception e) {
                logger.error("Error fetching data", e);
                subscriber.onError(ErrorMessage.createError(e.getMessage(), e.getStackTrace()));
                logger.info("Socket closed in confirmTransaction");
            }
        });
    }

    /**
     * Emits the first line that starts with 002 or 045 for the given invoice.
     */
    @Override
    public Observable<String> reprint(String eftTerminalOcc, String invoice) {
        return Observable.create(subscriber -> {
            try (Socket socket = getSocket()) {
                MonriPrintTicketRequest request = MonriPrintTicketRequest.create(eftTerminalOcc, invoice);
                subscriber.onNext(getResponse(startCommunication(socket, request), "045"));
                subscriber.onCompleted();
            } catch (Exception e) {
                logger.error("Error fetching data", e);
                subscriber.onError(ErrorMessage.createError(e.getMessage(), e.getStackTrace()));
                logger.info("Socket closed in reprint");
            }
        });
    }

    /**
     * Emits the first line that starts with 002 or 105.
     */
    @Override
    public Observable<String> readCard(String eftTerminalOcc) {
        return Observable.create(subscriber -> {
            try (Socket socket = getSocket()) {
                MonriCardReadRequest request = MonriCardReadRequest.create(eftTerminalOcc);
                subscriber.onNext(getResponse(startCommunication(socket, request), "105"));
                subscriber.onCompleted();
            } catch (Exception e) {
                logger.error("Error reading card", e);
                subscriber.onError(ErrorMessage.createError(e.getMessage(), e.getStackTrace()));
                logger.info("Socket closed in readCard");
            }
        });
    }

    private boolean isNoTip(BigDecimal tip) {
        return tip == null || tip.compareTo(BigDecimal.ZERO) == 0;
    }

    /**
     * Shared by sale and void. Each call opens one socket and emits a single onNext with the first
     * line starting with 002 or 010, then onCompleted. Any I/O failure, or the absence of such a
     * line, becomes onError instead.
     */
    private void processTransaction(final MonriRequest request, final Subscriber<? super String> subscriber) {
        try (Socket socket = getSocket()) {
            String[] arrayResponse = startCommunication(socket, request);
            subscriber.onNext(getTransactionResponse(arrayResponse));
            subscriber.onCompleted();
        } catch (Exception e) {
            logger.error("Error fetching data", e);
            subscriber.onError(ErrorMessage.createError(e.getMessage(), e.getStackTrace()));
            logger.info("Socket closed in processTransaction");
        }
    }

    private Socket getSocket() throws IOException {
        Socket socket = new Socket(LOCALHOST, PORT);
        logger.info("Socket connected");
        return socket;
    }

    /**
     * Order matters: the whole request is written before anything is read, and reading ends only
     * when the peer closes its side.
     */
    private String[] startCommunication(Socket socket, MonriRequest request) throws IOException {
        sendPayload(request, socket);
        return receiveResponse(socket);
    }

    /**
     * The request's toString is the full wire message; println appends the platform line separator
     * after it.
     */
    private void sendPayload(MonriRequest request, Socket socket) throws IOException {
        PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
        String s = request.toString();
        logger.info("Sending data: " + s);
        out.println(s);
        out.flush();
    }

    /**
     * readLine returns null only at end of stream, so this call blocks until the peer closes the
     * connection and collects every line sent before that.
     */
    private String[] receiveResponse(Socket socket) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        String bufferedReaderString;
        StringBuilder stringBuilder = new StringBuilder();
        logger.info("Processing communication:\n");
        while ((bufferedReaderString = bufferedReader.readLine()) != null) {
            stringBuilder.append(bufferedReaderString).append("\n");
            logger.info(bufferedReaderString);
        }

        String response = stringBuilder.toString();
        logger.info("Extracting response...");

        // strip the STX/ETX framing characters
        response = response.replace(Character.toString((char) 2), "").replace(Character.toString((char) 3), "");
        // split drops trailing empty strings, so the final appended newline adds no empty element.
        // For example, the lines X and 002|a give the array [X, 002|a].
        return response.split("\n");
    }

    private String getTransactionResponse(String[] arrayResponse) throws Exception {
        for (String responseLine : arrayResponse) {
            if (responseLine.startsWith("002")) {
                return responseLine;
            }

            if (responseLine.startsWith("010")) {
                return responseLine;
            }
        }

        throw new Exception("Nije pronađen odgovor na transakciju!");
    }

    /**
     * Same scan as getTransactionResponse with the caller's code in place of 010. A 002 line is
     * always accepted as well, so the caller gets whichever of the two comes first.
     */
    private String getResponse(String[] arrayResponse, String resposneCode) throws Exception {
        for (String responseLine : arrayResponse) {
            if (responseLine.startsWith("002")) {
                return responseLine;
            }

            if (responseLine.startsWith(resposneCode)) {
                return responseLine;
            }
        }

        throw new Exception("Nije pronađen odgovor na šifru " + resposneCode + "!");
    }
}
