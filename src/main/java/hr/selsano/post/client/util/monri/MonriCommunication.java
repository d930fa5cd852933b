/*
 * Runs card-terminal sales and voids through a payment-provider service, then records each outcome
 * with the POS server. Every step is an asynchronous call passed to postServiceHandler, and each
 * next step is started from the previous step's result lambda, so a flow is a chain of callbacks
 * rather than sequential code. A sale goes purchase, parse the terminal reply, record on the
 * server, finalize the terminal transaction with flag "1" or "0", confirm on the server, print and
 * navigate. A void follows the same pattern with storno and cancelReceipt. When the terminal
 * reports an earlier transaction still awaiting confirmation, the server is asked whether it knows
 * that payment, the transaction is finalized to match, and the sale or void is started again.
 */
package hr.selsano.post.client.util.monri;

import hr.taltalix.pos.domain.commons.MonriResponse;
import hr.taltalix.pos.domain.commons.MonriTransactionResponse;

import android.app.Activity;
import android.content.Intent;

import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.inject.Inject;

import hr.taltalix.pos.domain.commons.AbstractOrder;
import hr.taltalix.pos.domain.commons.CardPayment;
import hr.taltalix.pos.domain.commons.Message;
import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.Payment;
import hr.taltalix.pos.domain.commons.PaymentType;
import hr.taltalix.pos.domain.commons.Receipt;
import hr.taltalix.pos.domain.commons.Remark;
import hr.taltalix.pos.domain.commons.StornoData;
import hr.selsano.post.client.PostService;
import hr.selsano.post.client.R;
import hr.selsano.post.client.ui.tip.TipActivity;
import hr.selsano.post.client.ui.workingscreen.WorkingScreenActivity;
import hr.selsano.post.client.util.ActionBarMenuList.ActionBarMenuHelper;
import hr.selsano.post.client.util.ErrorSlip;
import hr.selsano.post.client.util.ExternalCardPaymentCommunication;
import hr.selsano.post.client.util.IntentFactory;
import hr.selsano.post.client.util.LocaleStringFactory;
import hr.selsano.post.client.util.PaymentProviderService;
import hr.selsano.post.client.util.PosPreferences;
import hr.selsano.post.client.util.PostServiceHandler;
import hr.selsano.post.client.util.print.Printer;
import hr.selsano.post.client.util.userFeedback.UserFeedback;

import java.math.BigDecimal;

import rx.Observable;

/**
 * Holds no per-transaction state: order, payment, invoice numbers and callbacks travel through
 * method arguments and lambdas, so the fields are only the injected collaborators.
 */
public class MonriCommunication implements ExternalCardPaymentCommunication {

    /**
     * Server reply content that lets a recorded payment or storno be finalized with "1";
     * isForConfirmation compares it case-sensitively, so any other content takes the reject path.
     */
    private static final String CONFIRM = "CONFIRM";
    /**
     * Shown as-is when the parsed reply reports the host unavailable, for both sales and voids;
     * the flow stops there and nothing is retried.
     */
    private static final String EPAY_UNAVAILABLE = "ePay nije pokrenut! - Ponovite pokretanje tranaskacije.\n";
    /**
     * Compared case-insensitively with checkCardPayment replies, so "TRUE" or "True" also pick the
     * confirm branch; any other content picks reject.
     */
    private static final String TRUE = "true";

    private ActionBarMenuHelper actionBarMenuHelper;
    private IntentFactory intentFactory;
    private PosPreferences posPreferences;
    private LocaleStringFactory localeStringFactory;
    private UserFeedback userFeedback;
    private PostService postService;
    private PostServiceHandler postServiceHandler;
    private PaymentProviderService paymentProviderService;
    private Printer printer;

    /**
     * Entry point for a card sale, and also its restart point: confirmAndStartNewTransaction and
     * rejectAndStartNewTransaction call back here with the same order and payment, so a terminal
     * that keeps reporting a pending transaction repeats the settle-and-retry cycle.
     */
    @Override
    public void startNewTransaction(Activity activity, AbstractOrder order, CardPayment cardPayment) {
        final Payment tipPayment = cardPayment.getTipPayment();

        final BigDecimal tip;

        // Only a tip paid by card goes to the terminal. Example: with a card tip of 5 the terminal
        // gets tip 5; with a tip of another payment type, or no tip payment, it gets 0.
        if (tipPayment != null && tipPayment.getPaymentType().equals(PaymentType.CARD.name())) {
            tip = tipPayment.getTip();
        } else {
            tip = BigDecimal.ZERO;
        }

        // Total and tip are sent as separate amounts to the terminal named in preferences; the
        // reply stays a raw string here.
        final Observable<String> observable = paymentProviderService.purchase(posPreferences.getTerminalName(), order.getTotal(), tip);

        postServiceHandler.handlePostService(observable, activity, true,
                () -> {
                },
                startTransactionResult -> {
                    // The raw string is passed on because later steps parse it in two ways and
                    // also store it verbatim as terminal data.
                    handleMonriPurchaseResponse(activity, order, cardPayment, startTransactionResult);
                },
                e -> userFeedback.error(e, R.string.order_start_card_payment_failed, (dialog, which) -> {
                }),
                () -> {
                }
        );
    }

    /**
     * Parses the purchase reply as an error response first. Host unavailable stops with a message;
     * a pending earlier transaction is settled and the purchase retried; anything else goes to
     * callCardPayment, which parses it as a transaction response and checks approval itself.
     */
    private void handleMonriPurchaseResponse(Activity activity, AbstractOrder order, CardPayment cardPayment, String startTransactionResult) {
        final MonriTransactionErrorResponse purchaseResponse = MonriTransactionErrorResponse.get(startTransactionResult);

        if (purchaseResponse.isHostUnavailable()) {
            userFeedback.error(EPAY_UNAVAILABLE);
        } else if (purchaseResponse.isWaitingConfirmation()) {
            finalizePreviousAndStartNewTransaction(activity, order, cardPayment, purchaseResponse);
        } else {
            callCardPayment(activity, order, cardPayment, startTransactionResult);
        }
    }

    /**
     * Entry point for voiding a card receipt. When a remark is not mandatory a placeholder remark
     * is used; otherwise the void starts only after getOrderRemark hands one back. terminalName
     * and invoiceNumber identify the original payment.
     */
    @Override
    public void startNewStornoTransaction(Activity activity, Long receiptId, String terminalName, String invoiceNumber, String tipCardId, Predicate<Boolean> onSuccess) {
        // Both values are passed to getOrderRemark as request headers; the second comes from
        // getPosAndroidIpAddress and serves as the connected-terminal header.
        final String userAuthHeader = posPreferences.getUserAuthHeader().get();
        final String connectedTerminalNameHeader = posPreferences.getPosAndroidIpAddress().get();

        if (!posPreferences.isRemarkOnRemoveReceiptMandatory()) {
            doCardTerminalStorno(activity, receiptId, terminalName, invoiceNumber, new StornoData(Remark.DUMMY_REMARK(), true, tipCardId), onSuccess);
        } else {
            actionBarMenuHelper.getOrderRemark(connectedTerminalNameHeader, activity, postServiceHandler, userAuthHeader,
                    remark -> {
                        // A null remark ends the void quietly: nothing is sent to the terminal and
                        // onSuccess is never called. The callback returns false on both paths.
                        if (remark == null) {
                            return false;
                        }

                        StornoData stornoData = new StornoData(remark, true, tipCardId);

                        doCardTerminalStorno(activity, receiptId, terminalName, invoiceNumber, stornoData, onSuccess);

                        return false;
                    }
            );
        }
    }

    /**
     * Reprints the terminal slip using the external number of the receipt's first payment, so the
     * receipt needs at least one payment. The reprint result only triggers the success toast.
     */
    @Override
    public void reprintSlip(Activity activity, Receipt order) {
        final String invoiceNumber = order.getPayment().get(0).getExternalRbr();

        final Observable<String> observable = paymentProviderService.reprint(posPreferences.getTerminalName(), invoiceNumber);

        postServiceHandler.handlePostService(observable, activity, true,
                () -> {
                },
                reprintResult -> userFeedback.shortToast(localeStringFactory.fetchResource(R.string.receipt_slip_reprint_success)),
                e -> userFeedback.error(e, R.string.receipt_slip_reprint_failed),
                () -> {
                }
        );
    }

    /**
     * Also the restart point of a void once a pending transaction is finalized, reusing the same
     * StornoData and onSuccess.
     */
    private void doCardTerminalStorno(Activity activity, Long receiptId, String terminalName, String invoiceNumber, StornoData cancelReceiptData, Predicate<Boolean> onSuccess) {
        // The first name is the locally configured terminal; the second is the terminalName passed
        // in for the original payment.
        final Observable<String> observable = paymentProviderService.storno(posPreferences.getTerminalName(), terminalName, invoiceNumber);

        postServiceHandler.handlePostService(observable, activity, true,
                () -> {
                },
                startStornoResult -> handleMonriVoidResponse(activity, receiptId, terminalName, invoiceNumber, cancelReceiptData, onSuccess, startStornoResult),
                e -> userFeedback.error(e, R.string.receipt_start_storno_card_payment_failed, (dialog, which) -> {
                }),
                () -> {
                }
        );
    }

    /**
     * Four outcomes: host unavailable stops; a pending transaction is settled and the void
     * retried; already voided on the terminal cancels the receipt on the server only; anything
     * else is a fresh void recorded with its terminal data. The pending branch gets the raw string
     * and parses it as a transaction response.
     */
    private void handleMonriVoidResponse(Activity activity, Long receiptId, String terminalName, String invoiceNumber, StornoData cancelReceiptData, Predicate<Boolean> onSuccess, String startStornoResult) {
        final MonriTransactionErrorResponse purchaseResponse = MonriTransactionErrorResponse.get(startStornoResult);

        if (purchaseResponse.isHostUnavailable()) {
            userFeedback.error(EPAY_UNAVAILABLE);
        } else if (purchaseResponse.isWaitingConfirmation()) {
            finalizePreviousAndStartNewStornoTransaction(activity, receiptId, terminalName, invoiceNumber, startStornoResult, cancelReceiptData, onSuccess);
        } else if (purchaseResponse.isAlreadyVoided()) {
            doStornoRacunaWithoutCardTerminal(activity, receiptId, cancelReceiptData, onSuccess);
        } else {
            doStornoRacunaAfterCardTerminal(activity, receiptId, startStornoResult, cancelReceiptData, onSuccess);
        }
    }

    /**
     * Used when the terminal has already voided: cancels on the server with the false flag and
     * without terminal data, prints the returned message and reports success; no terminal
     * finalization follows.
     */
    private void doStornoRacunaWithoutCardTerminal(Activity activity, Long receiptId, StornoData stornoData, Predicate<Boolean> onSuccess) {
        final String userAuthHeader = posPreferences.getUserAuthHeader().get();

        postServiceHandler.handlePostService(postService.cancelReceipt(userAuthHeader, receiptId, false, stornoData), activity, true,
                () -> {
                },
                message -> {
                    actionBarMenuHelper.print(message, printer, print -> false, activity);
                    // onSuccess runs once printing is requested, not after it finishes, since the
                    // print callback here only returns false.
                    onSuccess.apply(true);
                },
                e -> userFeedback.error(e, R.string.receipt_cancel_failure, (dialog, which) -> {
                }),
                () -> {
                }
        );
    }

    /**
     * Settles a pending transaction before retrying the void: its invoice number is read from the
     * reply, checkCardPayment asks the server whether it knows that payment, and the answer picks
     * confirm or reject. If the check fails, an error is shown and the void is not retried.
     */
    private void finalizePreviousAndStartNewStornoTransaction(Activity activity, Long receiptId, String terminalName, String invoiceNumber, String purchaseResponse, StornoData cancelReceiptData, Predicate<Boolean> onSuccess) {
        final String userAuthHeader = posPreferences.getUserAuthHeader().get();
        final MonriTransactionResponse monriTransactionResponse = MonriTransactionResponse.get(purchaseResponse);

        final String previousTerminalInvoiceNumber = monriTransactionResponse.getInvoiceNumber();

        final MonriCardPayment cardPayment = new MonriCardPayment(
                posPreferences.getTerminalName(),
                previousTerminalInvoiceNumber
        );

        final Observable<Message> observable = postService.checkCardPayment(userAuthHeader, cardPayment);

        postServiceHandler.handlePostService(observable, activity, true,
                () -> {
                },
                message -> {
                    // Example: content "true" or "TRUE" finalizes with "1"; "false", an empty
                    // string or any other text finalizes with "0". Both paths then call
                    // doCardTerminalStorno again.
                    if (message.getContent().equalsIgnoreCase(TRUE)) {
                        confirmAndStartNewStornoTransaction(activity, receiptId, terminalName, invoiceNumber, previousTerminalInvoiceNumber, cancelReceiptData, onSuccess);
                    } else {
                        rejectAndStartNewStornoTransaction(activity, receiptId, terminalName, invoiceNumber, previousTerminalInvoiceNumber, cancelReceiptData, onSuccess);
                    }
                },
                e -> userFeedback.error(e, R.string.error_checking_card_payment, (dialog, which) -> {
                }),
                () -> {
                }
        );
    }

    /**
     * Finalizes the pending transaction with "1" and then repeats the original void; on failure an
     * error is shown and the void stops.
     */
    private void confirmAndStartNewStornoTransaction(Activity activity, Long receiptId, String terminalName, String invoiceNumber, String previousTerminalInvoiceNumber, StornoData cancelReceiptData, Predicate<Boolean> onSuccess) {
        final Observable<String> observable = paymentProviderService.finalizeTransaction(posPreferences.getTerminalName(), previousTerminalInvoiceNumber, "1");
        postServiceHandler.handlePostService(observable, activity, true,
                () -> {
                },
                result -> doCardTerminalStorno(activity, receiptId, terminalName, invoiceNumber, cancelReceiptData, onSuccess),
                e -> userFeedback.error(e, R.string.order_paid_confirmation_failed, (dialog, which) -> {
                }),
                () -> {
                }
        );

    }

    /**
     * Same as the confirm variant except for flag "0" and the error text.
     */
    private void rejectAndStartNewStornoTransaction(Activity activity, Long receiptId, String terminalName, String invoiceNumber, String previousTerminalInvoiceNumber, StornoData cancelReceiptData, Predicate<Boolean> onSuccess) {
        final Observable<String> observable = paymentProviderService.finalizeTransaction(posPreferences.getTerminalName(), previousTerminalInvoiceNumber, "0");
        postServiceHandler.handlePostService(observable, activity, true,
                () -> {
                },
                result -> doCardTerminalStorno(activity, receiptId, terminalName, invoiceNumber, cancelReceiptData, onSuccess),
                e -> userFeedback.error(e, R.string.order_declined_confirmation_failed, (dialog, which) -> {
                }),
                () -> {
                }
        );
    }

    /**
     * Records a completed terminal void on the server, then settles it on the terminal. The void
     * stays pending on the terminal until confirmStornoFinalization or rejectStornoFinalization
     * runs.
     */
    private void doStornoRacunaAfterCardTerminal(Activity activity, Long receiptId, String cancelTransactionResponse, StornoData cancelReceiptData, Predicate<Boolean> onSuccess) {
        // Mutates the caller's StornoData before cancelReceipt is built, so that request and the
        // later receiptConfirmStornoCardPaymentFromTerminal both carry the raw reply.
        cancelReceiptData.setTerminalData(cancelTransactionResponse);

        final String userAuthHeader = posPreferences.getUserAuthHeader().get();

        final MonriTransactionResponse monriTransactionResponse = MonriTransactionResponse.get(cancelTransactionResponse);
        // Invoice number of this void, kept for whichever finalization the server reply selects.
        final String invoiceNumber = monriTransactionResponse.getInvoiceNumber();

        // If cancelReceipt fails, dismissing the error dialog finalizes the terminal void with "0"
        // instead of leaving it pending.
        postServiceHandler.handlePostService(postService.cancelReceipt(userAuthHeader, receiptId, true, cancelReceiptData), activity, true,
                () -> {
                },
                message -> {
                    // Only content "CONFIRM" goes on to confirmation; any other reply finalizes
                    // with "0", and onSuccess is never called.
                    if (!isForConfirmation(message)) {
                        rejectStornoFinalization(activity, invoiceNumber);
                        return;
                    }

                    // getIdStornoRacuna from this reply is the id confirmed on the server in the
                    // last step.
                    confirmStornoFinalization(activity, message.getIdStornoRacuna(), invoiceNumber, onSuccess, cancelReceiptData);
                },
                e -> userFeedback.error(e, R.string.receipt_cancel_failure, (dialog, which) -> rejectStornoFinalization(activity, invoiceNumber)),
                () -> {
                }
        );
    }

    /**
     * Finalizes the void with "0" and informs the user; the flow ends here and onSuccess is not
     * called on either outcome.
     */
    private void rejectStornoFinalization(Activity activity, String invoiceNumber) {
        final Observable<String> observable = paymentProviderService.finalizeTransaction(posPreferences.getTerminalName(), invoiceNumber, "0");

        postServiceHandler.handlePostService(observable, activity, true,
                () -> {
                },
                result -> userFeedback.info(localeStringFactory.fetchResource(R.string.receipt_cancel_rejection_success), (dialog, which) -> {
                }),
                e -> userFeedback.error(e, R.string.receipt_cancel_rejection_failed, (dialog, which) -> {
                }),
                () -> {
                }
        );
    }

    /**
     * Confirms the storno on the server only after the terminal accepts flag "1"; if that call
     * fails, the server storno stays unconfirmed and an error is shown.
     */
    private void confirmStornoFinalization(Activity activity, Long stornoRacunaId, String invoiceNumber, Predicate<Boolean> onSuccess, StornoData stornoData) {
        final Observable<String> observable = paymentProviderService.finalizeTransaction(posPreferences.getTerminalName(), invoiceNumber, "1");

        postServiceHandler.handlePostService(observable, activity, true,
                () -> {
                },
                result -> confirmStorno(activity, stornoRacunaId, onSuccess, stornoData),
                e -> userFeedback.error(e, R.string.receipt_cancel_confirmation_failed, (dialog, which) -> {
                }),
                () -> {
                }
        );
    }

    /**
     * Last step of a terminal void: confirms the server storno with the StornoData holding
     * terminal data, then toasts, prints the returned message and reports success.
     */
    private void confirmStorno(Activity activity, Long stornoRacunaId, Predicate<Boolean> onSuccess, StornoData stornoData) {
        final String userAuthHeader = posPreferences.getUserAuthHeader().get();

        final Observable<Message> observable = postService.receiptConfirmStornoCardPaymentFromTerminal(userAuthHeader, stornoRacunaId, stornoData);

        postServiceHandler.handlePostService(observable, activity, true,
                () -> {
                },
                message -> {
                    userFeedback.shortToast(localeStringFactory.fetchResource(R.string.receipt_cancel_success));

                    actionBarMenuHelper.print(message, printer, print -> false, activity);
                    onSuccess.apply(true);
                },
                e -> userFeedback.error(e, R.string.receipt_cancel_confirmation_failed, (dialog, which) -> {
                }),
                () -> {
                }
        );
    }

    /**
     * Sale-side settlement of a pending transaction: the invoice number comes from the parsed
     * error response, checkCardPayment picks confirm or reject, and both paths call
     * startNewTransaction again.
     */
    private void finalizePreviousAndStartNewTransaction(Activity activity, AbstractOrder order, CardPayment cardPayment, MonriTransactionErrorResponse purchaseResponse) {
        final String userAuthHeader = posPreferences.getUserAuthHeader().get();

        final String previousTerminalInvoiceNumber = purchaseResponse.getInvoiceNumber();

        final MonriCardPayment monriCardPayment = new MonriCardPayment(
                posPreferences.getTerminalName(),
                previousTerminalInvoiceNumber
        );

        final Observable<Message> observable = postService.checkCardPayment(userAuthHeader, monriCardPayment);

        postServiceHandler.handlePostService(observable, activity, true,
                () -> {
                },
                message -> {
                    if (message.getContent().equalsIgnoreCase(TRUE)) {
                        confirmAndStartNewTransaction(activity, order, cardPayment, previousTerminalInvoiceNumber);
                    } else {
                        rejectAndStartNewTransaction(activity, order, cardPayment, previousTerminalInvoiceNumber);
                    }
                },
                e -> userFeedback.error(e, R.string.error_checking_card_payment, (dialog, which) -> {
                }),
                () -> {
                }
        );
    }

    /**
     * Finalizes the pending transaction with "1" and restarts the sale from the purchase call,
     * recomputing the tip from the same payment.
     */
    private void confirmAndStartNewTransaction(Activity activity, AbstractOrder order, CardPayment cardPayment, String terminalInvoiceNumber) {
        final Observable<String> observable = paymentProviderService.finalizeTransaction(posPreferences.getTerminalName(), terminalInvoiceNumber, "1");

        postServiceHandler.handlePostService(observable, activity, true,
                () -> {
                },
                result -> startNewTransaction(activity, order, cardPayment),
                e -> userFeedback.error(e, R.string.order_paid_confirmation_failed, (dialog, which) -> {
                }),
                () -> {
                }
        );
    }

    /**
     * Same as the confirm variant except for flag "0" and the error text.
     */
    private void rejectAndStartNewTransaction(Activity activity, AbstractOrder order, CardPayment cardPayment, String terminalInvoiceNumber) {
        final Observable<String> observable = paymentProviderService.finalizeTransaction(posPreferences.getTerminalName(), terminalInvoiceNumber, "0");

        postServiceHandler.handlePostService(observable, activity, true,
                () -> {
                },
                result -> startNewTransaction(activity, order, cardPayment),
                e -> userFeedback.error(e, R.string.order_declined_confirmation_failed, (dialog, which) -> {
                }),
                () -> {
                }
        );
    }

    /**
     * Ends a sale the server did not confirm: finalizes with "0" and, on success or failure,
     * returns to the working screen with a cleared activity stack once the dialog is dismissed.
     */
    private void rejectPaymentFinalization(Activity activity, String invoiceNumber) {
        final Observable<String> observable = paymentProviderService.finalizeTransaction(posPreferences.getTerminalName(), invoiceNumber, "0");

        postServiceHandler.handlePostService(observable, activity, true,
                () -> {
                },
                result -> userFeedback.info(localeStringFactory.fetchResource(R.string.order_paid_rejection_success), (dialog, which) -> intentFactory.goToActivityClearActivityStack(WorkingScreenActivity.class)),
                e -> userFeedback.error(e, R.string.order_paid_rejection_failed, (dialog, which) -> intentFactory.goToActivityClearActivityStack(WorkingScreenActivity.class)),
                () -> {
                }
        );
    }

    /**
     * Finalizes a declined transaction with "1" and shows a message, staying on the current
     * screen; the order is not sent to the server.
     */
    private void confirmDeclinedCard(Activity activity, String invoiceNumber) {
        final Observable<String> observable = paymentProviderService.finalizeTransaction(posPreferences.getTerminalName(), invoiceNumber, "1");

        postServiceHandler.handlePostService(observable, activity, true,
                () -> {
                },
                result -> userFeedback.info(localeStringFactory.fetchResource(R.string.order_declined_confirmation_success)),
                e -> userFeedback.error(e, R.string.order_declined_confirmation_failed, (dialog, which) -> {
                }),
                () -> {
                }
        );
    }

    /**
     * Confirms on the server only after the terminal accepts "1"; if that fails, an error is shown
     * with no server confirmation and no navigation.
     */
    private void confirmPaymentFinalization(Activity activity, Long orderId, String invoiceNumber, CardPayment cardPayment) {
        final Observable<String> observable = paymentProviderService.finalizeTransaction(posPreferences.getTerminalName(), invoiceNumber, "1");

        postServiceHandler.handlePostService(observable, activity, true,
                () -> {
                },
                result -> confirmPayment(activity, orderId, cardPayment),
                e -> userFeedback.error(e, R.string.order_paid_confirmation_failed),
                () -> {
                }
        );
    }

    /**
     * Confirms with the CardPayment that already holds the terminal reply, then toasts and prints;
     * leaving the screen is left to the print callback.
     */
    private void confirmPayment(Activity activity, Long orderId, CardPayment cardPayment) {
        final String userAuthHeader = posPreferences.getUserAuthHeader().get();

        final Observable<Message> observable = postService.orderConfirmCardPaymentFromTerminal(userAuthHeader, orderId, cardPayment);

        postServiceHandler.handlePostService(observable, activity, true,
                () -> {
                },
                message -> {
                    userFeedback.shortToast(localeStringFactory.fetchResource(R.string.order_paid_success));
                    print(activity, orderId, message);
                },
                e -> userFeedback.error(e, R.string.order_paid_confirmation_failed, (dialog, which) -> {
                }),
                () -> {
                }
        );
    }

    /**
     * Navigation happens inside the print callback, so leaving the payment screen depends on the
     * print helper invoking it.
     */
    private void print(Activity activity, Long orderId, Message message) {
        actionBarMenuHelper.print(message, printer, print -> {
            finishCardPayment(orderId, message);
            return false;
        }, activity);
    }

    /**
     * Yields text only from details starting with "#": "#Tip removed" gives "Tip removed", while a
     * null message, null details, text without "#", or "#" alone give an empty string, which the
     * caller treats as no message.
     */
    private String getTipDeletedMessage(Message message) {
        if (message == null) {
            return "";
        }

        String details = message.getDetails();

        if (details == null) {
            return "";
        }

        if (!details.startsWith("#")) {
            return "";
        }

        return details.substring(1);
    }

    /**
     * Opens the tip screen only if tip items are enabled, tip pre-payment is off and the reply
     * allows a tip, passing the order id under "RECEIPT"; otherwise returns to the working screen.
     * Both paths clear the activity stack.
     */
    private void finishCardPayment(Long orderId, Message message) {
        if (posPreferences.isTipItemEnabled() && !posPreferences.isTipPrePaymentEnabled() && message.canAddTip()) {
            Intent intent = intentFactory.createIntentParametrized(TipActivity.class, "RECEIPT", orderId);
            intentFactory.goToIntentActivityClearActivityStack(intent);
            return;
        }

        intentFactory.goToActivityClearActivityStack(WorkingScreenActivity.class);
    }

    /**
     * Handles a reply that is neither host-unavailable nor pending. A declined status finalizes
     * with "1" and prints a decline slip, two calls started together without waiting on each
     * other. An approved status is recorded with orderCardPayment for Orders and changePaymentCard
     * for any other AbstractOrder.
     */
    private void callCardPayment(Activity activity, AbstractOrder order, CardPayment cardPayment, String purchaseResponse) {
        final MonriTransactionResponse monriTransactionResponse = MonriTransactionResponse.get(purchaseResponse);

        final String invoiceNumber = monriTransactionResponse.getInvoiceNumber();

        if (!isCardPaymentApproved(monriTransactionResponse)) {
            confirmDeclinedCard(activity, invoiceNumber);
            printDeclineCardSlip(activity, purchaseResponse);
            return;
        }

        // Stores the raw reply on the CardPayment before it is sent, so the record and the later
        // confirmation both carry it.
        cardPayment.setTerminalData(purchaseResponse);

        final String userAuthHeader = posPreferences.getUserAuthHeader().get();

        final Observable<Message> messageObservable = order instanceof Orders ?
                postService.orderCardPayment(userAuthHeader, order.getId(), true, cardPayment) :
                postService.changePaymentCard(userAuthHeader, order.getId(), cardPayment);

        // If recording fails, dismissing the error dialog finalizes with "0" and returns to the
        // working screen.
        postServiceHandler.handlePostService(messageObservable, activity, true,
                () -> {
                },
                message -> {
                    handlePosCardPayment(activity, order.getId(), invoiceNumber, message, cardPayment);
                },
                e -> userFeedback.error(e, R.string.error_card_payment, (dialog, which) -> rejectPaymentFinalization(activity, invoiceNumber)),
                () -> {
                }
        );
    }

    /**
     * Non-CONFIRM content rejects. Otherwise the payment is confirmed right away when there is no
     * tip-deleted message, or after the user dismisses a dialog showing it.
     */
    private void handlePosCardPayment(Activity activity, Long orderId, String invoiceNumber, Message message, CardPayment cardPayment) {
        if (!isForConfirmation(message)) {
            rejectPaymentFinalization(activity, invoiceNumber);
            return;
        }

        final String tipDeletedMessage = getTipDeletedMessage(message);

        if (Strings.isNullOrEmpty(tipDeletedMessage)) {
            confirmPaymentFinalization(activity, orderId, invoiceNumber, cardPayment);
        } else {
            userFeedback.info(tipDeletedMessage, (dialog, which) -> confirmPaymentFinalization(activity, orderId, invoiceNumber, cardPayment));
        }
    }

    /**
     * Exact string match; any other status counts as declined, and a null status throws
     * NullPointerException.
     */
    private boolean isCardPaymentApproved(MonriTransactionResponse monriTransactionResponse) {
        return monriTransactionResponse.getTransactionStatus().equals(MonriResponse.CARD_PAYMENT_APPROVED);
    }

    /**
     * Case-sensitive, and a null content throws NullPointerException.
     */
    private boolean isForConfirmation(Message message) {
        return message.getContent().equals(CONFIRM);
    }

    /**
     * The server builds the decline slip from the full raw reply and the result is printed; this
     * call uses the handlePostService overload without the boolean, and errors show only the
     * exception message.
     */
    private void printDeclineCardSlip(Activity activity, String errorSlip) {
        final String userAuthHeader = posPreferences.getUserAuthHeader().get();

        final ErrorSlip data = new ErrorSlip(errorSlip);

        final Observable<Message> messageObservable = postService.printErrorSlip(userAuthHeader, data);

        postServiceHandler.handlePostService(messageObservable, activity,
                () -> {
                },
                message -> {
                    actionBarMenuHelper.print(message, printer, print -> false, activity);
                },
                e -> userFeedback.error(e.getMessage()),
                () -> {
                }
        );
    }

    @Inject
    public void setPosPreferences(PosPreferences posPreferences) {
        this.posPreferences = posPreferences;
    }

    @Inject
    public void setLocaleStringFactory(LocaleStringFactory localeStringFactory) {
        this.localeStringFactory = localeStringFactory;
    }

    @Inject
    public void setUserFeedback(UserFeedback userFeedback) {
        this.userFeedback = userFeedback;
    }

    @Inject
    public void setPostService(PostService postService) {
        this.postService = postService;
    }

    @Inject
    public void setPostServiceHandler(PostServiceHandler postServiceHandler) {
        this.postServiceHandler = postServiceHandler;
    }

    @Inject
    public void setIntentFactory(IntentFactory intentFactory) {
        this.intentFactory = intentFactory;
    }

    @Inject
    public void setActionBarMenuHelper(ActionBarMenuHelper actionBarMenuHelper) {
        this.actionBarMenuHelper = actionBarMenuHelper;
    }

    @Inject
    public void setPrinter(Printer printer) {
        this.printer = printer;
    }

    /**
     * In the shown code every purchase, storno, reprint and finalizeTransaction call goes through
     * this service.
     */
    @Inject
    public void setPaymentProviderService(PaymentProviderService paymentProviderService) {
        this.paymentProviderService = paymentProviderService;
    }
}
