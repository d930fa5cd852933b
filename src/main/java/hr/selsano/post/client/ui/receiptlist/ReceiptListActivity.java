/*
 * Lists receipts from the server in a filterable table and offers, for each receipt, preview,
 * duplicate print, slip reprint, payment-type change, cancellation (storno) and tip entry. onStart
 * fetches the list through postService and hands it to ReceiptsTableFactory; a long click builds a
 * dialog menu whose items are enabled from cashier permissions, preferences and where the
 * receipt's card payments were made. Cancellation first confirms and authorizes, then branches on
 * getPaymentWithCardTerminal: with no matching card payment it goes straight to the server, a
 * payment accepted by isMonri goes to cardPaymentCommunication, and the rest runs a WPI refund
 * through startActivityForResult. The WPI leg keeps state across the external activity in
 * userContext (receipt and StornoData) and in posPreferences (session id and payment solution
 * reference), and the result handlers read that state back before the server cancel is sent.
 */
package hr.selsano.post.client.ui.receiptlist;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.eventbus.Subscribe;

import hr.taltalix.pos.domain.commons.Message;
import hr.taltalix.pos.domain.commons.OperatorAuthData;
import hr.taltalix.pos.domain.commons.Payment;
import hr.taltalix.pos.domain.commons.PaymentType;
import hr.taltalix.pos.domain.commons.Receipt;
import hr.taltalix.pos.domain.commons.Remark;
import hr.taltalix.pos.domain.commons.StornoData;
import hr.taltalix.pos.domain.commons.builder.DefaultDialogMenuItemBuilder;
import hr.taltalix.pos.domain.commons.cardReader.TrackDataStringWrapper;
import hr.taltalix.pos.domain.commons.value.Money;
import hr.selsano.post.client.PostService;
import hr.selsano.post.client.R;
import hr.selsano.post.client.RoboCustomActivity;
import hr.selsano.post.client.ui.orderslist.OrderListActivity;
import hr.selsano.post.client.ui.payments.AddressPaymentActivity;
import hr.selsano.post.client.ui.payments.AgencyPaymentActivity;
import hr.selsano.post.client.ui.payments.CardPaymentActivity;
import hr.selsano.post.client.ui.payments.CashPaymentActivity;
import hr.selsano.post.client.ui.payments.GuestPaymentActivity;
import hr.selsano.post.client.ui.payments.OperaPaymentActivity;
import hr.selsano.post.client.ui.payments.ProtelPaymentActivity;
import hr.selsano.post.client.ui.tip.TipActivity;
import hr.selsano.post.client.util.ActionBarMenuList.ActionBarMenuHelper;
import hr.selsano.post.client.util.DefaultFilterFactory;
import hr.selsano.post.client.util.DefaultTablesFactory;
import hr.selsano.post.client.util.DynamicServiceFactory;
import hr.selsano.post.client.util.ExternalCardPaymentCommunication;
import hr.selsano.post.client.util.ExternalCardReadCommunication;
import hr.selsano.post.client.util.PaymentProvider;
import hr.selsano.post.client.util.PostServiceHandler;
import hr.selsano.post.client.util.print.Printer;
import hr.selsano.post.client.util.userFeedback.cardReadersEvents.PaycardChangePaymentEvent;
import hr.selsano.post.client.util.worldline.WpiErrorResponseHandler;
import hr.selsano.post.client.util.worldline.WpiProtocol;
import hr.selsano.post.client.util.worldline.WpiRefundRequest;
import hr.selsano.post.client.util.worldline.WpiResponse;
import hr.selsano.post.client.util.worldline.WpiResponseStatus;
import hr.selsano.post.client.util.worldline.WpiSessionIdGenerator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import rx.Observable;
import rx.Subscription;
import rx.android.app.AppObservable;
import rx.functions.Action0;
import rx.functions.Action1;

/**
 * Fields used here but not declared here, such as posPreferences, postService, userContext,
 * userFeedback, eventBus, cardReader, printer, postServiceHandler, intentFactory and the
 * schedulers, are inherited from RoboCustomActivity.
 */
@ContentView(R.layout.receipt_list_layout)
public class ReceiptListActivity extends RoboCustomActivity {

    /**
     * Request codes passed to startActivityForResult. onActivityResult uses them to tell a
     * last-transaction query from a refund, and isInvalidRequestCode drops any other code.
     */
    private static final int WPI_LAST_TRANSACTION_REQUEST_CODE = 1002;
    private static final int WPI_REFUND_REQUEST_CODE = 1004;
    @InjectView(R.id.receipts_table)
    private TableLayout receiptsTableLayout;
    private ReceiptsTableFactory receiptsTableFactory;
    private DynamicServiceFactory dynamicServiceFactory;
    @InjectView(R.id.receipt_list_filter)
    private TextView filterTextView;
    /**
     * Kept so that onDestroy can unsubscribe a receipt fetch that is still running.
     */
    private Subscription listReceiptsSubscription;
    /**
     * Full fetched list, which filterFactory filters from, while createTable may be given a
     * filtered subset. A new empty list replaces it at the start of every fetch.
     */
    private List<Receipt> unfilteredReceiptList;
    private DefaultFilterFactory<Receipt> filterFactory;
    private ActionBarMenuHelper actionBarMenuHelper;
    /**
     * When false, the next onStart skips the fetch once, because onStart sets it back to true
     * right after the check. changePayment clears it.
     */
    private Boolean refreshFlag = true;

    private ExternalCardPaymentCommunication cardPaymentCommunication;
    private ExternalCardReadCommunication cardReadCommunication;

    /**
     * Setter injection: each of these setters only stores the collaborator for later use.
     */
    @Inject
    public void setCardPaymentCommunication(ExternalCardPaymentCommunication cardPaymentCommunication) {
        this.cardPaymentCommunication = cardPaymentCommunication;
    }

    @Inject
    public void setCardReadCommunication(ExternalCardReadCommunication cardReadCommunication) {
        this.cardReadCommunication = cardReadCommunication;
    }

    @Inject
    public void setReceiptsTableFactory(ReceiptsTableFactory receiptsTableFactory) {
        this.receiptsTableFactory = receiptsTableFactory;
    }

    @Inject
    public void setDynamicServiceFactory(DynamicServiceFactory dynamicServiceFactory) {
        this.dynamicServiceFactory = dynamicServiceFactory;
    }

    @Inject
    public void setFilterFactory(DefaultFilterFactory<Receipt> filterFactory) {
        this.filterFactory = filterFactory;
    }

    @Inject
    public void setActionBarMenuHelper(ActionBarMenuHelper actionBarMenuHelper) {
        this.actionBarMenuHelper = actionBarMenuHelper;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while this activity's window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Registering lets changePayment receive PaycardChangePaymentEvent from the bus. onDestroy
        // unregisters, so the two calls must stay paired.
        eventBus.register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart is also called directly after a successful cancellation or card storno, so this
        // same check rebuilds the table from server state.
        if (refreshFlag) {
            fetchReceipts();
        }
        refreshFlag = true;
        // A long press clears the filter text and opens the keyboard. The listener is set again on
        // every start and replaces the previous one.
        filterTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                filterTextView.setText("");
                RoboCustomActivity.showKeyboard(getWindow().getContext(), filterTextView);
                return true;
            }
        });
    }

    private void fetchReceipts() {
        // The header is read when the fetch starts, so a later login change needs a new fetch.
        String authHeader = posPreferences.getUserAuthHeader().get();

        // The network call runs on ioScheduler and results are handled on mainThreadScheduler.
        // defaultIfEmpty makes a fetch that completes without emitting still deliver an empty
        // list, so the table and filter are set up with zero rows instead of being left untouched.
        listReceiptsSubscription = AppObservable.bindActivity(this, postService.get().listReceipts(authHeader))
                .subscribeOn(ioScheduler)
                .observeOn(mainThreadScheduler)
                .defaultIfEmpty(Collections.<Receipt>emptyList())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Runs at subscription, before any result arrives: it clears old rows,
                        // points the factory at the layout and starts a fresh unfiltered list, so
                        // a repeated fetch never appends to the previous one.
                        receiptsTableLayout.removeAllViews();
                        receiptsTableFactory.setTableLayout(receiptsTableLayout);
                        unfilteredReceiptList = new ArrayList<>();
                    }
                }).subscribe(new Action1<List<Receipt>>() {
                    @Override
                    public void call(final List<Receipt> fetchedReceipts) {
                        // Each emitted list is added to the unfiltered list before drawing, so the
                        // filter works over every fetched row.
                        unfilteredReceiptList.addAll(fetchedReceipts);
                        createTable(fetchedReceipts);

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure the table is emptied so stale rows from an earlier fetch are
                        // not shown.
                        receiptsTableLayout.removeAllViews();
                        userFeedback.error(throwable, R.string.error_fetching_receipts);

                    }
                });
    }

    /**
     * Row listeners are bound to the exact list being drawn, so a row index from a filtered table
     * resolves into that filtered list rather than the full one. For example, if a filter leaves
     * only receipts A and B, row 1 maps to B.
     */
    private void createTable(final List<Receipt> fetchedReceipts) {
        logger.info("List receipts called");
        receiptsTableFactory.setItemClickListener(createItemClickListener(fetchedReceipts));
        receiptsTableFactory.setItemLongClickListener(createItemLongClickListener(fetchedReceipts));
        receiptsTableFactory.createTable(fetchedReceipts);

        // The filter is installed again on every draw. Its predicate receives a list and redraws
        // it through this same method, and it returns false to filterFactory.
        filterFactory.setFilterableView(unfilteredReceiptList, filterTextView, new Predicate<List<Receipt>>() {
            @Override
            public boolean apply(List<Receipt> list) {
                createTable(list);
                return false;
            }
        });
    }

    private DefaultTablesFactory.CurrentRowListener createItemClickListener(final List<Receipt> fetchedReceipts) {
        return new DefaultTablesFactory.CurrentRowListener() {
            @Override
            public void execute(Integer currentRow) {
                // currentRow is an index into the list this listener was built with, not into
                // unfilteredReceiptList.
                final Receipt currentReceipt = fetchedReceipts.get(currentRow);
                getPreviewClickListener(currentReceipt).execute();
            }
        };
    }

    private DefaultTablesFactory.CurrentRowListener createItemLongClickListener(final List<Receipt> fetchedReceipts) {
        return new DefaultTablesFactory.CurrentRowListener() {
            @Override
            public void execute(Integer currentRow) {
                final Receipt currentReceipt = fetchedReceipts.get(currentRow);
                // Preview is created without the trailing true flag that the other items pass, and
                // it gets no extra permission flags.
                DefaultDialogMenuItemBuilder previewMenuItem = DefaultDialogMenuItemBuilder
                        .createMenuItem(getPreviewClickListener(currentReceipt),
                                localeStringFactory.fetchResource(R.string.receipt_preview_label));

                DefaultDialogMenuItemBuilder duplicateReceiptMenuItem = DefaultDialogMenuItemBuilder
                        .createMenuItem(getDuplicateClickListener(currentReceipt),
                                localeStringFactory.fetchResource(R.string.receipt_duplicate_label), true);
                // Duplicate printing depends only on the current cashier's print-duplicates
                // permission.
                duplicateReceiptMenuItem
                        .setAdditionalPermissionEnabled(userContext.getCurrentCashier().getPermissions().getPrintDuplicatesEnabled());

                DefaultDialogMenuItemBuilder changePaymentTypeMenuItem = DefaultDialogMenuItemBuilder
                        .createMenuItem(getChangePaymentTypeClickListener(currentReceipt),
                                localeStringFactory.fetchResource(R.string.receipt_change_payment_label), true);
                // The payment-type change also depends on the receipt's own changeable flag and on
                // where its payments were made; see the method below.
                setAdditionalPermissionSensitiveForChangePaymentTypeMenuItem(currentReceipt, changePaymentTypeMenuItem);

                DefaultDialogMenuItemBuilder cancelReceiptMenuItem = DefaultDialogMenuItemBuilder
                        .createMenuItem(getRemoveClickListener(currentReceipt),
                                localeStringFactory.fetchResource(R.string.receipt_cancel_label), true);
                // The terminal name is read once here and is used for the cancel, tip and reprint
                // checks below.
                String terminalName = posPreferences.getTerminalName();
                boolean isPaymentOnCurrentTerminal = isPaymentOnCurrentTerminal(terminalName, currentReceipt);
                setAdditionalPermissionSensitiveForCancelReceiptMenuItem(isPaymentOnCurrentTerminal, cancelReceiptMenuItem);

                DefaultDialogMenuItemBuilder addTipMenuItem = DefaultDialogMenuItemBuilder
                        .createMenuItem(getTipClickListener(currentReceipt),
                                localeStringFactory.fetchResource(R.string.add_tip_label), true);
                // Only the first payment decides whether the receipt counts as a card payment. A
                // receipt with no payments makes get(0) throw.
                boolean cardPayment = isCardPayment(currentReceipt.getPayment().get(0));
                // Tip entry receives the receipt's getCanAddTip flag as well as the card and
                // terminal checks.
                setAdditionalPermissionSensitiveForTipMenuItem(currentReceipt.getCanAddTip(), cardPayment, isPaymentOnCurrentTerminal, addTipMenuItem);

                DefaultDialogMenuItemBuilder reprintSlipMenuItem = DefaultDialogMenuItemBuilder
                        .createMenuItem(getSlipReprintClickListener(currentReceipt),
                                localeStringFactory.fetchResource(R.string.receipt_slip_reprint_label), true);
                // Slip reprint receives three flags: the first payment is a card payment, a
                // payment matches this terminal, and a terminal name is configured.
                reprintSlipMenuItem
                        .setAdditionalPermissionEnabled(cardPayment, isPaymentOnCurrentTerminal,
                                !Strings.isNullOrEmpty(posPreferences.getTerminalName()));

                // The order in this list is the order shown in the dialog, and the click index
                // "which" is an index into it.
                final List<DefaultDialogMenuItemBuilder> menuItems = DefaultDialogMenuItemBuilder
                        .createMenuList(previewMenuItem, duplicateReceiptMenuItem, reprintSlipMenuItem, changePaymentTypeMenuItem, cancelReceiptMenuItem, addTipMenuItem);

                userFeedback.listUnrestrictedDialog(menuItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen item runs its own ClickListener through performClick.
                        menuItems.get(which).performClick();
                    }
                });
            }
        };
    }

    /**
     * With no terminal name configured, the tip item depends on the receipt's tip flag and on
     * whether a payment matches this terminal. With a terminal name configured, it depends on the
     * tip flag and on the first payment not being a card payment.
     */
    private void setAdditionalPermissionSensitiveForTipMenuItem(boolean addTipPermission, boolean cardPayment, boolean isPaymentOnCurrentTerminal,
                                                                DefaultDialogMenuItemBuilder addTipMenuItem) {
        if (Strings.isNullOrEmpty(posPreferences.getTerminalName())) {
            addTipMenuItem.setAdditionalPermissionEnabled(addTipPermission, isPaymentOnCurrentTerminal);
        } else {
            addTipMenuItem.setAdditionalPermissionEnabled(addTipPermission, !cardPayment);
        }

    }

    /**
     * Both values are boxed Boolean objects from the receipt and the cashier permissions.
     */
    private void setAdditionalPermissionSensitiveForChangePaymentTypeMenuItem(Receipt receipt, DefaultDialogMenuItemBuilder changePaymentTypeMenuItem) {
        Boolean isReceiptTypeChangeable = receipt.getChangeablePaymentType();
        Boolean permissionEnabled = userContext.getCurrentCashier().getPermissions().getChangeReceiptPaymentType();

        // Four flags are passed: not in WORLDLINE mode, no payment recorded on a card terminal,
        // the receipt allows a type change, and the cashier has the permission.
        changePaymentTypeMenuItem.setAdditionalPermissionEnabled(!isWorldLine(), !isPaymentOnAnyTerminal(receipt), isReceiptTypeChangeable, permissionEnabled);
    }

    /**
     * Storno is offered when the cashier may cancel or when the password-authorization preference
     * is on, combined with the current-terminal check. authorizeStornoRacuna later picks between
     * these two routes.
     */
    private void setAdditionalPermissionSensitiveForCancelReceiptMenuItem(boolean isPaymentOnCurrentTerminal, DefaultDialogMenuItemBuilder cancelReceiptMenuItem) {
        boolean isUserReceiptStornoMenuItemEnabled = userContext.getCurrentCashier().getPermissions().getReceiptStornoEnabled();
        boolean isReceiptStornoAnableableWithPassword = posPreferences.isAutorizacijaStornaRacunaEnabled();
        cancelReceiptMenuItem.setAdditionalPermissionEnabled(isUserReceiptStornoMenuItemEnabled || isReceiptStornoAnableableWithPassword, isPaymentOnCurrentTerminal);
    }

    /**
     * Returns true when some payment is a card payment (plugin tip -1) that carries both a
     * terminal name and an external rbr; every other payment is skipped. For example, a cash
     * payment plus a card payment on T1 with an rbr gives true, while the same card payment with
     * an empty rbr gives false.
     */
    private boolean isPaymentOnAnyTerminal(Receipt receipt) {
        for (Payment payment : receipt.getPayment()) {
            if (payment.getPluginTip() != -1
                    || Strings.isNullOrEmpty(payment.getTerminalName())
                    || Strings.isNullOrEmpty(payment.getExternalRbr())
                    ) continue;
            return true;
        }
        return false;
    }

    /**
     * In Worldline mode every receipt counts as on this terminal. A null configured terminal name
     * is not Worldline mode.
     */
    private boolean isPaymentOnCurrentTerminal(String terminalName, Receipt receipt) {
        if (isWorldLine())
            return true;

        // Outside WORLDLINE mode, a single matching payment is enough; see isPaymentOnSameTerminal
        // for what counts as a match.
        for (Payment payment : receipt.getPayment()) {
            if (isPaymentOnSameTerminal(terminalName, payment)) return true;
        }
        return false;
    }

    /**
     * Non-card payments always count as local. A card payment matches when both terminal names are
     * empty, or when its terminal name equals the configured one and it has an external rbr. For
     * example, with T1 configured: a card payment on T1 with an rbr gives true, one on T2 gives
     * false, and one with no terminal name gives false.
     */
    private boolean isPaymentOnSameTerminal(String terminalName, Payment payment) {
        if (!isCardPayment(payment)) {
            return true;
        }
        String paymentTerminalName = payment.getTerminalName();
        if (Strings.isNullOrEmpty(terminalName)
                && Strings.isNullOrEmpty(paymentTerminalName)) {
            return true;
        }
        if (Strings.isNullOrEmpty(paymentTerminalName)) {
            return false;
        }
        if (paymentTerminalName.equals(terminalName)
                && !Strings.isNullOrEmpty(payment.getExternalRbr())) {
            return true;
        }
        return false;
    }

    public DefaultDialogMenuItemBuilder.ClickListener getTipClickListener(final Receipt currentReceipt) {
        return new DefaultDialogMenuItemBuilder.ClickListener() {
            @Override
            public void execute() {
                // Only the receipt id is passed, as the RECEIPT extra, and the activity is started
                // through the stack-clearing helper.
                Intent recipeIntent = intentFactory.createIntentParametrized(TipActivity.class, "RECEIPT", currentReceipt.getId());
                intentFactory.goToIntentActivityClearActivityStack(recipeIntent);
            }
        };
    }

    public DefaultDialogMenuItemBuilder.ClickListener getSlipReprintClickListener(Receipt receipt) {
        // Reprinting is delegated with this activity and the whole receipt object.
        return () -> cardPaymentCommunication.reprintSlip(this, receipt);
    }

    public DefaultDialogMenuItemBuilder.ClickListener getPreviewClickListener(final Receipt currentReceipt) {
        final Activity activity = this;
        return new DefaultDialogMenuItemBuilder.ClickListener() {
            @Override
            public void execute() {
                // Header and address are read on each click, so a changed server address is used
                // without reopening the screen.
                String authHeader = posPreferences.getUserAuthHeader().get();
                String httpAddress = posPreferences.getPosAndroidIpAddress().get();
                // Font size passed with the preview text to the receipt dialog.
                Integer textSize = 12;
                PostService dynamicService = dynamicServiceFactory.createService(httpAddress, PostService.class);

                // The start and finish actions are empty. Only success, which shows the returned
                // content, and error are handled.
                postServiceHandler.handlePostService(dynamicService.receiptPreview(authHeader, currentReceipt.getId()), activity, true,
                        new Action0() {
                            @Override
                            public void call() {

                            }
                        },
                        new Action1<Message>() {
                            @Override
                            public void call(Message message) {
                                userFeedback.receiptInfo(message.getContent(), textSize);

                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                userFeedback.error(throwable, R.string.error_fetching_receipts);
                                logger.error("receipt preview -> " + throwable.getMessage());
                            }
                        },
                        new Action0() {
                            @Override
                            public void call() {

                            }
                        }
                );
            }
        };
    }

    private DefaultDialogMenuItemBuilder.ClickListener getDuplicateClickListener(final Receipt currentReceipt) {
        final Activity activity = this;
        return new DefaultDialogMenuItemBuilder.ClickListener() {
            @Override
            public void execute() {
                String authHeader = posPreferences.getUserAuthHeader().get();
                String httpAddress = posPreferences.getPosAndroidIpAddress().get();
                PostService dynamicService = dynamicServiceFactory.createService(httpAddress, PostService.class);

                postServiceHandler.handlePostService(dynamicService.receiptDuplicate(authHeader, currentReceipt.getId()), activity, true,
                        new Action0() {
                            @Override
                            public void call() {
                            }
                        },
                        new Action1<Message>() {
                            @Override
                            public void call(Message message) {
                                // The print predicate returns false and does nothing else, so
                                // nothing follows the duplicate print.
                                actionBarMenuHelper.print(message, printer, new Predicate<Boolean>() {
                                    @Override
                                    public boolean apply(Boolean aBoolean) {
                                        return false;
                                    }
                                }, activity);
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Duplicate errors reuse the fetching-receipts error message and
                                // are logged with their own tag.
                                userFeedback.error(throwable, R.string.error_fetching_receipts);
                                logger.error("receipt duplicate -> " + throwable.getMessage());
                            }
                        },
                        new Action0() {
                            @Override
                            public void call() {
                            }
                        }
                );

            }
        };
    }

    private DefaultDialogMenuItemBuilder.ClickListener getRemoveClickListener(final Receipt currentReceipt) {
        return new DefaultDialogMenuItemBuilder.ClickListener() {
            @Override
            public void execute() {
                // Cancellation always starts with the confirmation dialog in removeReceipt.
                removeReceipt(currentReceipt);
            }
        };
    }

    private DefaultDialogMenuItemBuilder.ClickListener getChangePaymentTypeClickListener(final Receipt currentReceipt) {
        // Header and address are read when the menu item is built, not when it is clicked, so a
        // preference change between opening the menu and tapping the item uses the old values.
        final String authorization = posPreferences.getUserAuthHeader().get();
        final String httpAddress = posPreferences.getPosAndroidIpAddress().get();
        final ReceiptListActivity activity = this;
        return new DefaultDialogMenuItemBuilder.ClickListener() {
            @Override
            public void execute() {
                // The service is created per click, from the address captured above.
                PostService dynamicService = dynamicServiceFactory.createService(httpAddress, PostService.class);
                postServiceHandler.handlePostService(dynamicService.listChangePayments(authorization, currentReceipt.getId()), activity, true,
                        new Action0() {
                            @Override
                            public void call() {
                            }
                        },
                        new Action1<List<Payment>>() {
                            @Override
                            public void call(final List<Payment> payments) {

                                // The server's list of candidate payments becomes the choice list,
                                // and "which" is an index into it.
                                userFeedback.listUnrestrictedDialog(payments, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        final Payment chosenPayment = payments.get(which);
                                        // doPaymentAction receives two handlers: the first opens
                                        // the activity mapped to a payment type name, the second
                                        // starts a paycard change on the receipt.
                                        chosenPayment.doPaymentAction(new Predicate<String>() {
                                            @Override
                                            public boolean apply(String paymentType) {
                                                // A type name that is not in getPaymentTypeClass
                                                // maps to null. The extras carry the whole receipt
                                                // as ORDER and the chosen payment as PAYMENT.
                                                Intent paymentIntent = intentFactory
                                                        .createIntentParametrized(
                                                                getPaymentTypeClass().get(paymentType),
                                                                "ORDER", currentReceipt,
                                                                "PAYMENT", chosenPayment);
                                                intentFactory.startActivityFromIntent(paymentIntent);
                                                return false;
                                            }
                                        }, new Predicate<String>() {
                                            @Override
                                            public boolean apply(String terminal) {
                                                // Uses the address captured when the menu item was
                                                // built, plus this activity's printer and
                                                // postServiceHandler.
                                                paycardPayment(activity, printer, postServiceHandler, httpAddress, currentReceipt);
                                                return false;
                                            }
                                        }
                                        );
                                    }
                                });

                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                userFeedback.error(throwable, R.string.error_fetching_payments);
                            }
                        },
                        new Action0() {
                            @Override
                            public void call() {
                            }
                        }
                );
            }
        };
    }


    /**
     * The receipt id is put on the event before reading, so whatever receives the event can tell
     * which receipt to change. With no terminal name, or with the WORLDLINE terminal name, the
     * inherited cardReader reads the card; any other terminal name reads through
     * cardReadCommunication.
     */
    public void paycardPayment(Activity activity, Printer printer, final PostServiceHandler postServiceHandler, final String httpAddress, final Receipt currentReceipt) {
        PaycardChangePaymentEvent event = PaycardChangePaymentEvent.create();
        event.setCurrentReceiptId(currentReceipt.getId());
        if (Strings.isNullOrEmpty(posPreferences.getTerminalName())
            || posPreferences.getTerminalName().equalsIgnoreCase(PaymentProvider.WORLDLINE.toString())) {
            cardReader.readCard(new Predicate<TrackDataStringWrapper>() {
                @Override
                public boolean apply(TrackDataStringWrapper hexWrapper) {
                    logger.info("  - - -- paycard payment - RFID");
                    // A read card goes straight to the server as a paycard payment for this
                    // receipt, printed with the given printer.
                    actionBarMenuHelper.changeToPaycardPayment(activity, httpAddress, currentReceipt.getId(), hexWrapper, postServiceHandler, printer);
                    return true;
                }
            }, activity, event);
        } else {
            readThroughCardTerminal(activity, printer, postServiceHandler, httpAddress, currentReceipt, event);
        }
    }

    /**
     * Same handling as the cardReader branch, except that cardReadCommunication also receives
     * cardReader and the event.
     */
    private void readThroughCardTerminal(Activity activity, Printer printer, PostServiceHandler postServiceHandler, String httpAddress, Receipt currentReceipt, PaycardChangePaymentEvent event) {
        cardReadCommunication.readCard(hexWrapper -> {
            logger.info("  - - -- paycard payment - RFID");
            actionBarMenuHelper.changeToPaycardPayment(activity, httpAddress, currentReceipt.getId(), hexWrapper, postServiceHandler, printer);
            return true;
        }, activity, cardReader, event);
    }


    private void removeReceipt(Receipt receipt) {
        // Nothing is cancelled until the dialog's positive action runs authorizeStornoRacuna.
        String message = localeStringFactory.fetchResource(R.string.receipt_cancel_confirmation);
        Activity activity = this;

        userFeedback.dialog(message, (dialog, id) -> {
            authorizeStornoRacuna(activity, receipt);
        });
    }

    /**
     * A cashier with storno permission proceeds with an empty auth code. Otherwise the password
     * preference must be on, and the entered password becomes the auth code; an empty entry shows
     * an error and stops. If neither condition holds, confirming does nothing further.
     */
    private void authorizeStornoRacuna(Activity activity, Receipt currentReceipt) {
        if (userContext.getCurrentCashier().getPermissions().getReceiptStornoEnabled()) {
            doStornoRacuna(activity, currentReceipt, "");
        } else {
            if (posPreferences.isAutorizacijaStornaRacunaEnabled()) {
                userFeedback.showEnterPasswordDialog(false, R.string.password_dialog_title, R.string.password_dialog_message, "", new Predicate<String>() {
                    @Override
                    public boolean apply(String s) {
                        if (Strings.isNullOrEmpty(s)) {
                            userFeedback.error("Nije unesena lozinka!");
                        } else {
                            doStornoRacuna(activity, currentReceipt, s);
                        }
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Returns the first card payment that has a terminal name and an external rbr and whose
     * terminal name equals the configured one (any terminal name in WORLDLINE mode), or null when
     * there is none. For example, with T1 configured and payments [cash, card on T1 with an rbr],
     * the card payment is returned.
     */
    private Payment getPaymentWithCardTerminal(Receipt currentReceipt) {
        for (Payment payment : currentReceipt.getPayment()) {
            if (!isCardPayment(payment)
                    || Strings.isNullOrEmpty(payment.getTerminalName())
                    || !((payment.getTerminalName().equals(posPreferences.getTerminalName())) || isWorldLine())
                    || Strings.isNullOrEmpty(payment.getExternalRbr())
                    ) continue;
            return payment;
        }
        return null;
    }

    private boolean isWorldLine() {
        // Compares against the enum constant's toString, ignoring case. A null configured name
        // gives false instead of throwing.
        return posPreferences.getTerminalName()!=null && posPreferences.getTerminalName().equalsIgnoreCase(PaymentProvider.WORLDLINE.toString());
    }

    private boolean isCardPayment(Payment payment) {
        // A payment counts as a card payment when getPluginTip() equals -1. equals on the boxed
        // value compares by value, not by reference.
        return payment.getPluginTip().equals(-1);
    }

    private void doStornoRacuna(Activity activity, Receipt currentReceipt, String authCode) {
        // This lookup decides the route: server-only cancel, cardPaymentCommunication, or a WPI
        // refund.
        Payment cardPayment = getPaymentWithCardTerminal(currentReceipt);
        //1. no card terminal payment: cancel directly

        if (cardPayment == null) {
            doStornoRacunaWithoutCardTerminal(activity, currentReceipt, authCode);
            return;
        }

        // A payment returned outside WORLDLINE mode already has a terminal name equal to the
        // configured one, so this branch takes it. As a result the WPI path below is reached only
        // in WORLDLINE mode.
        if(isMonri(cardPayment)){
            cardPaymentCommunication.startNewStornoTransaction(activity, currentReceipt.getId(), cardPayment.getAuthorizedAmount(), cardPayment.getExternalRbr(), authCode, b -> {
                // When cardPaymentCommunication reports back, the list is refreshed through
                // onStart. The callback returns false.
                onStart();
                return false;
            });

            return;
        }

        //2. refund through Worldline
        doWorldlineStornoRacuna(currentReceipt, cardPayment, authCode);
    }

    /**
     * Returns false in WORLDLINE mode, for a null payment or for an empty payment terminal name;
     * otherwise it returns true when the names match ignoring case. getTerminalName() is
     * dereferenced first, so it must be non-null; the only caller reaches here after a match that
     * requires a configured name.
     */
    private boolean isMonri(Payment payment) {
        if (posPreferences.getTerminalName().equalsIgnoreCase(PaymentProvider.WORLDLINE.toString()))
            return false;

        if (payment == null) return false;
        if (Strings.isNullOrEmpty(payment.getTerminalName())) return false;

        return payment.getTerminalName().equalsIgnoreCase(posPreferences.getTerminalName());
    }

    private void doWorldlineStornoRacuna(Receipt currentReceipt, Payment cardPayment, String authCode) {
        String authHeader = posPreferences.getUserAuthHeader().get();
        // The auth code, empty or a password, travels with the fetch as OperatorAuthData.
        OperatorAuthData auth = OperatorAuthData.getInstance(authCode);

        // The receipt is reloaded from the server before refunding, so the amount and tip come
        // from server data rather than from the list row.
        Observable<Receipt> receiptObservable = postService.get().fetchReceipt(authHeader, currentReceipt.getId(), auth);

        Activity currentActivity = this;
        postServiceHandler.handlePostService(receiptObservable, this, true,
                () -> {
                },
                (fetchedReceipt) -> {
                    // The card payment and auth code captured from the original call continue with
                    // the freshly fetched receipt.
                    startWorldlineStorno(cardPayment, authCode, currentActivity, fetchedReceipt);
                },
                throwable -> userFeedback.error(throwable, R.string.receipt_start_storno_card_payment_failed),
                () -> {
                }
        );
    }

    private void startWorldlineStorno(final Payment cardPayment, String authCode, final Activity currentActivity, final Receipt currentReceipt) {
        final String authHeader = posPreferences.getUserAuthHeader().get();
        String httpAddress = posPreferences.getPosAndroidIpAddress().get();

        // The tip choice and the remark are collected first. This callback then runs the refund
        // with the resulting StornoData. httpAddress is used only for the remark lookup.
        Predicate<StornoData> callback = stornoData -> {
            return executeWorldlineStorno(currentReceipt, cardPayment, stornoData);
        };
        checkForRequiredParameters(httpAddress, currentActivity, authHeader, currentReceipt, authCode, callback);
    }

    private boolean executeWorldlineStorno(Receipt currentReceipt, Payment cardPayment, StornoData stornoData) {
        // A stored non-empty session id means an earlier WPI transaction may be unfinished, so it
        // is checked before any new refund. Otherwise the card payment's external rbr is used as
        // the refund reference. The id must be non-null for isEmpty.
        if (!posPreferences.getSessionId().isEmpty()) {
            handleSessionIdExist(currentReceipt, cardPayment, stornoData);

        } else {
            Long requestedAmount = getRequestedAmount(currentReceipt);
            refundWorldlineTransaction(currentReceipt, requestedAmount, cardPayment.getExternalRbr(), stornoData);
        }
        return false;
    }

    private void handleSessionIdExist(Receipt currentReceipt, Payment payment, StornoData stornoData) {
        String sessionId = posPreferences.getSessionId();
        // The stored id is read as dash-separated fields, and the checks below index fields up to
        // 5, so they expect at least six fields.
        String[] splitString = sessionId.split("-");
        // A pending purchase blocks the storno outright, with no server call.
        if (isPurchaseSessionId(sessionId, splitString)) return;

        Long requestedAmount = getRequestedAmount(currentReceipt);
        // For example, receipt 42 with requested amount 1250 resumes the stored transaction only
        // if field 1 is "42", field 2 is "1250", field 3 equals this POS identifier and field 5 is
        // "S". Any mismatch asks the server whether that stored storno was completed.
        if (isRelevantSessionId(currentReceipt.getId(), requestedAmount, splitString)) {
            continueFromLastTransaction(currentReceipt, stornoData);
        } else {
            checkStornoFromSessionId(currentReceipt, payment, stornoData);
        }
    }

    /**
     * Asks the server whether the stored session's storno finished. Only a confirmed completion
     * clears the stored id and allows a new refund.
     */
    private void checkStornoFromSessionId(Receipt currentReceipt, Payment payment, StornoData stornoData) {
        String authHeader = posPreferences.getUserAuthHeader().get();
        Observable<Message> observable = postService.get().hasCompletedStorno(authHeader, posPreferences.getSessionId());

        postServiceHandler.handlePostService(observable, this, true,
                () -> {
                },
                (Message message) -> {
                    // Any content other than a case-insensitive "true" stops here with the message
                    // and leaves the stored session id in place.
                    if (!message.getContent().equalsIgnoreCase("true")) { // postoji prethodni storno koji se mora dovrsiti
                        showPriorStornoToFinishMessage();
                        return;
                    }
                    // The stored id is cleared before the refund starts, so this check does not
                    // repeat for the new transaction.
                    resetStornoSessionData();
                    Long requestedAmount = getRequestedAmount(currentReceipt);
                    refundWorldlineTransaction(currentReceipt, requestedAmount, payment.getExternalRbr(), stornoData);
                },
                throwable -> userFeedback.error(throwable, R.string.receipt_start_storno_card_payment_failed),
                () -> {
                }
        );
    }

    private void showPriorStornoToFinishMessage() {
        String[] splitString = posPreferences.getSessionId().split("-");
        // The message takes the receipt number from field 4 and the cash register code from field
        // 3 of the stored session id.
        String receiptId = splitString[4];
        String msg = "Postoji neobrađena Worldline storno transakcija za broj računa "
                + receiptId + " za šifru kase " + splitString[3] + ". Prvo dovršite storno tog računa "
                + receiptId + " kako biste mogli nastaviti slati daljnje naplate/storna računa na Worldline.";

        // The message is shown as information, not as an error, and no storno is started.
        userFeedback.info(msg);
    }

    private boolean isPurchaseSessionId(String sessionId, String[] splitString) {
        // A session id ending in P is treated as a pending purchase. The error text uses fields 4
        // and 3, and true tells the caller to stop.
        if (sessionId.endsWith("P")) {
            String msg = "Postoji neobrađena Worldline transakcija " +
                    "za broj narudžbe " + splitString[4] +
                    " na šifri kase " + splitString[3] + " koju je potrebno prethodno dovršiti!";
            userFeedback.error(msg);
            return true;
        }
        return false;
    }

    /**
     * All four fields must match, and each comparison ignores case: field 1 with the receipt id,
     * field 2 with the requested amount, field 3 with this POS identifier, and field 5 with "S".
     */
    private boolean isRelevantSessionId(Long receiptId, Long requestedAmount, String[] splitString) {
        if (splitString[1].equalsIgnoreCase(String.valueOf(receiptId))) {
            if (splitString[2].equalsIgnoreCase(String.valueOf(requestedAmount))) {
                if (splitString[3].equalsIgnoreCase(posPreferences.getPosIdentifier().get())) {
                    return splitString[5].equalsIgnoreCase("S");
                }
            }
        }
        return false;
    }

    /**
     * Adds the tip from getTipAmount to the total and converts the sum with Money.getCentsAsLong.
     * For example, a total of 12.00 and a tip of 0.50 give 12.50 before conversion; with tip
     * plugin type 0 the tip is ignored and 12.00 is converted.
     */
    private Long getRequestedAmount(Receipt currentReceipt) {
        BigDecimal tip = getTipAmount(currentReceipt);
        return Money.getCentsAsLong(currentReceipt.getTotal().add(tip));
    }

    /**
     * The tip counts only when tipPluginType is non-null and not 0 and a tip value is set; each
     * other case yields zero.
     */
    private BigDecimal getTipAmount(Receipt currentReceipt) {
        if (currentReceipt.getTipPluginType() == null) {
            return BigDecimal.ZERO;
        }
        if (currentReceipt.getTipPluginType().equals(Long.valueOf(0))) {
            return BigDecimal.ZERO;
        }
        if (currentReceipt.getTip() == null) {
            return BigDecimal.ZERO;
        }
        return currentReceipt.getTip();
    }

    private void refundWorldlineTransaction(Receipt currentReceipt, Long requestedAmount, String sessionId, StornoData stornoData) {
        // The receipt, reference and StornoData are stored in userContext before leaving, because
        // onWpiRefundTransactionResponse reads them back when the result arrives. The sessionId
        // parameter carries the card payment's external rbr.
        userContext.updateStornoData(currentReceipt, sessionId, stornoData);
        WpiProtocol wpiProtocol = WpiProtocol.getInstance();

        WpiRefundRequest wpiRefundRequest = WpiRefundRequest.getInstance(requestedAmount, sessionId);
        Intent refundIntent = wpiProtocol.formatRefundRequest(wpiRefundRequest,
                WpiSessionIdGenerator.generateStorno(currentReceipt, requestedAmount, posPreferences.getPosIdentifier().get()));
        logger.info("WPI ----> Starting transaction...");
        // The result returns through onActivityResult with WPI_REFUND_REQUEST_CODE.
        startActivityForResult(refundIntent, WPI_REFUND_REQUEST_CODE);
    }

    /**
     * Asks the WPI app for the result of the stored session instead of refunding again. The
     * receipt and StornoData are saved first, because onWpiLastTransactionResponse needs them.
     */
    private void continueFromLastTransaction(Receipt currentReceipt, StornoData stornoData) {
        userContext.updateStornoData(currentReceipt, stornoData);
        WpiProtocol wpiProtocol = WpiProtocol.getInstance();
        Intent lastTransRequestIntent = wpiProtocol.formatLastTransactionRequest(posPreferences.getSessionId());
        startActivityForResult(lastTransRequestIntent, WPI_LAST_TRANSACTION_REQUEST_CODE);
    }

    /**
     * Overload used by the WPI path: it attaches the terminal response as JSON and the service
     * type to the StornoData before the server cancel.
     */
    private void doStornoRacuna(Receipt currentReceipt, WpiResponse wpiResponse, StornoData stornoData, String serviceType) {
        stornoData.setTerminalData(wpiResponse.getAsJson());
        stornoData.setServiceType(serviceType);
        String authHeader = posPreferences.getUserAuthHeader().get();
        String httpAddress = posPreferences.getPosAndroidIpAddress().get();
        PostService dynamicService = dynamicServiceFactory.createService(httpAddress, PostService.class);
        Activity activity = this;

        postServiceHandler.handlePostService(
                dynamicService.cancelReceipt(authHeader, currentReceipt.getId(), true, stornoData), this, true,
                new Action0() {
                    @Override
                    public void call() {
                    }
                },
                new Action1<Message>() {
                    @Override
                    public void call(Message receiptMessage) {
                        // Context storno data and the stored session id are cleared only after the
                        // server confirms. If this call fails, both stay, so the next storno
                        // attempt takes the handleSessionIdExist path.
                        userContext.resetStornoData();
                        resetStornoSessionData();
                        actionBarMenuHelper.print(receiptMessage, printer, new Predicate<Boolean>() {
                            @Override
                            public boolean apply(Boolean aBoolean) {
                                return false;
                            }
                        }, activity);
                        // Calling onStart directly refetches the receipts, since refreshFlag is
                        // true at this point unless changePayment cleared it.
                        onStart();
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        userFeedback.error(throwable, R.string.receipt_cancel_failure);
                        logger.error("receipt cancel -> " + throwable.getMessage());
                    }
                },
                new Action0() {
                    @Override
                    public void call() {
                    }
                }
        );
    }

    /**
     * Server-only cancel for receipts that have no matching card-terminal payment. The tip choice
     * and the remark are collected first through checkForRequiredParameters.
     */
    private void doStornoRacunaWithoutCardTerminal(final Activity activity, final Receipt currentReceipt, final String authCode) {
        String authHeader;
        authHeader = posPreferences.getUserAuthHeader().get();
        final String httpAddress = posPreferences.getPosAndroidIpAddress().get();
        final PostService dynamicService = dynamicServiceFactory.createService(httpAddress, PostService.class);

        Predicate<StornoData> callback = new Predicate<StornoData>() {
            @Override
            public boolean apply(StornoData stornoData) {
                postServiceHandler.handlePostService(
                        dynamicService.cancelReceipt(authHeader, currentReceipt.getId(), false, stornoData), activity, true,
                        new Action0() {
                            @Override
                            public void call() {
                            }
                        },
                        new Action1<Message>() {
                            @Override
                            public void call(Message receiptMessage) {
                                actionBarMenuHelper.print(receiptMessage, printer, new Predicate<Boolean>() {
                                    @Override
                                    public boolean apply(Boolean aBoolean) {
                                        return false;
                                    }
                                }, activity);
                                // After printing, the list is refetched through onStart.
                                onStart();
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                userFeedback.error(throwable, R.string.receipt_cancel_failure);
                                logger.error("receipt cancel -> " + throwable.getMessage());
                            }
                        },
                        new Action0() {
                            @Override
                            public void call() {
                            }
                        }
                );

                return false;
            }
        };

        checkForRequiredParameters(httpAddress, activity, authHeader, currentReceipt, authCode, callback);
    }

    /**
     * Asks about the tip first and then, only when the preference makes a remark mandatory,
     * fetches one. Otherwise Remark.DUMMY_REMARK() is used. Either way, the callback receives one
     * StornoData made of the remark, the tip decision and the auth code.
     */
    private void checkForRequiredParameters(String httpAddress, final Activity currentActivity, final String authHeader, final Receipt receipt, final String authCode, final Predicate<StornoData> callback) {
        checkForStornoNapojnica(receipt, new Predicate<Boolean>() {
            @Override
            public boolean apply(Boolean stornoTip) {
                if (posPreferences.isRemarkOnRemoveReceiptMandatory()) {
                    actionBarMenuHelper.getOrderRemark(httpAddress, currentActivity, postServiceHandler, authHeader, new Predicate<Remark>() {
                        @Override
                        public boolean apply(Remark remark) {
                            callback.apply(new StornoData(remark, stornoTip, authCode));
                            return false;
                        }
                    });
                } else {
                    callback.apply(new StornoData(Remark.DUMMY_REMARK(), stornoTip, authCode));
                }
                return false;
            }
        });
    }

    private void checkForStornoNapojnica(Receipt receipt, Predicate<Boolean> callback) {
        // In WORLDLINE mode the tip is always included in the storno, with no dialog.
        if (!Strings.isNullOrEmpty(posPreferences.getTerminalName())
                && posPreferences.getTerminalName().equalsIgnoreCase(PaymentProvider.WORLDLINE.toString())
                ) {
            callback.apply(true);
            return;
        }

        // compareTo ignores scale, so 0.00 also counts as no tip, which BigDecimal.equals would
        // not treat as equal to ZERO.
        if (receipt.getTip() == null || receipt.getTip().compareTo(BigDecimal.ZERO) == 0) {
            callback.apply(true);
            return;
        }

        // With the auto-storno preference on, the tip is included without asking.
        boolean autoReturnTip = posPreferences.isTipAutoStornoEnabled();
        if (autoReturnTip) {
            callback.apply(true);
            return;
        }

        // Otherwise the cashier chooses: yes passes true, no passes false, and the storno
        // continues either way.
        userFeedback.dialog(localeStringFactory.fetchResource(R.string.receipt_cancel_tip_confirmation),
                localeStringFactory.fetchResource(R.string.dialog_yes_label), localeStringFactory.fetchResource(R.string.dialog_no_label),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.apply(true);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.apply(false);
                    }
                }
        );
    }

    @Subscribe
    public void changePayment(PaycardChangePaymentEvent event) {
        // Reached through the event bus registration made in onCreate.
        logger.info("Subscribe change payment " + event.getCardId());
        changeToPaycardPayment(event.getCardId(), event.getCurrentReceiptId());
        // Skips the refetch on the next onStart once; onStart then sets the flag back to true.
        refreshFlag = false;
    }

    /**
     * Switches the receipt to a paycard payment with the read card. On success it shows a toast
     * and prints, and the print predicate then goes to the order list with a cleared stack whether
     * or not the user printed.
     */
    private void changeToPaycardPayment(TrackDataStringWrapper cardId, Long receiptId) {
        final String authHeader = posPreferences.getUserAuthHeader().get();
        final String httpAddress = posPreferences.getPosAndroidIpAddress().get();
        final PostService dynamicService = dynamicServiceFactory.createService(httpAddress, PostService.class);

        logger.info("changePaymentToPaycard is called ------");

        final ReceiptListActivity currentActivity = this;

        postServiceHandler.handlePostService(dynamicService.changePaymentPaycard(authHeader, receiptId, cardId), this, true,
                new Action0() {
                    @Override
                    public void call() {
                    }
                },
                new Action1<Message>() {
                    @Override
                    public void call(Message message) {
                        userFeedback.shortToast(localeStringFactory.fetchResource(R.string.order_paid_success));
                        actionBarMenuHelper.print(message, printer, new Predicate<Boolean>() {
                            @Override
                            public boolean apply(Boolean didUserPrint) {
                                intentFactory.goToActivityClearActivityStack(OrderListActivity.class);
                                return false;
                            }
                        }, currentActivity);
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        logger.error("Paycard payment error --> " + throwable.getMessage());
                        userFeedback.error(throwable, R.string.error_card_payment);
                    }
                },
                new Action0() {
                    @Override
                    public void call() {
                    }
                });
    }

    /**
     * Builds a new map on every call as an anonymous HashMap subclass. The keys are PaymentType
     * enum names, looked up with the type string passed by doPaymentAction.
     */
    private Map<String, Class<?>> getPaymentTypeClass() {
        return new HashMap<String, Class<?>>() {{
            put(PaymentType.CASH.name(), CashPaymentActivity.class);
            put(PaymentType.CARD.name(), CardPaymentActivity.class);
            put(PaymentType.GUEST.name(), GuestPaymentActivity.class);
            put(PaymentType.AGENCY.name(), AgencyPaymentActivity.class);
            put(PaymentType.OPERA.name(), OperaPaymentActivity.class);
            put(PaymentType.ADDRESS.name(), AddressPaymentActivity.class);
            put(PaymentType.PROTEL.name(), ProtelPaymentActivity.class);
        }};
    }


    /**
     * Any status other than WPI_RESULT_SUCCESS counts as a failure.
     */
    private boolean wpiTransactionFailed(WpiResponseStatus result) {
        return !result.equals(WpiResponseStatus.WPI_RESULT_SUCCESS);
    }

    /**
     * Empty strings mean no pending session, since executeWorldlineStorno tests the id with
     * isEmpty.
     */
    private void resetStornoSessionData() {
        posPreferences.setSessionId("");
        posPreferences.setPaymentSolutionReference("");
    }

    private void onWpiRefundTransactionResponse(Intent responseIntent) {
        // A missing result intent only shows a toast and leaves the userContext storno data as it
        // is.
        if (responseIntent == null) {
            userFeedback.shortToast("WPI no response received!");
            return;
        }

        try {
            // These values were saved by refundWorldlineTransaction before the external activity
            // started.
            Receipt currentReceipt = userContext.getCurrentReceipt();
            StornoData stornoData = userContext.getRemark();
            String paymentSolutionReference = userContext.getPaymentSolutionReference();
            logger.info("WPI ----->  Received response: " + responseIntent.getStringExtra("WPI_RESPONSE"));
            logger.info("WPI ----->  Received based on paymentSolutionReference: " + paymentSolutionReference);
            logger.info("WPI ----->  Received receiptId: " + currentReceipt.getId());
            logger.info("WPI ----->  Received receiptIdentifier: " + currentReceipt.getIdentifier());

            WpiResponse wpiRespObj = WpiProtocol.getInstance().parseResponse(responseIntent);
            // On failure the terminal's error condition is turned into a message and the saved
            // storno data is discarded; no server call is made.
            if (wpiTransactionFailed(wpiRespObj.getResult())) {
                String errorMessage = WpiErrorResponseHandler.getInstance().getMessage(wpiRespObj.getErrorCondition());
                userFeedback.error(errorMessage);
                userContext.resetStornoData();
            } else {
                // The new session id and reference are stored before the server cancel, so a
                // failed server call leaves a record that the next storno attempt checks.
                posPreferences.setSessionId(wpiRespObj.getSessionId());
                posPreferences.setPaymentSolutionReference(wpiRespObj.getPaymentSolutionReference());
                doStornoRacuna(currentReceipt, wpiRespObj, stornoData, responseIntent.getStringExtra("WPI_SERVICE_TYPE"));
            }
        } catch (Exception e) {
            // Any exception raised in this block discards the storno data and shows the
            // exception's message.
            userContext.resetStornoData();
            userFeedback.error(e.getMessage());
        }
    }

    private void onWpiLastTransactionResponse(Intent responseIntent) {
        if (responseIntent == null) {
            userFeedback.shortToast("WPI no response received!");
            return;
        }

        try {
            logger.info("WPI  ---->  Received response: " + responseIntent.getStringExtra("WPI_RESPONSE"));

            WpiResponse wpiResponse = WpiProtocol.getInstance().parseResponse(responseIntent);
            if (wpiTransactionFailed(wpiResponse.getResult())) {
                String errorMessage = WpiErrorResponseHandler.getInstance().getMessage(wpiResponse.getErrorCondition());
                // A failed status check discards the saved data and asks the user to repeat the
                // charges; the stored session id is not cleared here.
                userFeedback.error(errorMessage + "\nProvjera prethodne nedovršene transakcije neuspjela! Molimo ponovite naplate!");
                userContext.resetStornoData();
            } else {
                // Reuses the receipt and StornoData saved by continueFromLastTransaction. The
                // session id stays stored until the server cancel succeeds.
                doStornoRacuna(userContext.getCurrentReceipt(), wpiResponse, userContext.getRemark(), responseIntent.getStringExtra("WPI_SERVICE_TYPE"));
            }
        } catch (Exception e) {
            // As in the refund handler, any exception discards the saved storno data and shows its
            // message.
            userContext.resetStornoData();
            userFeedback.error(e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are ignored by this class after the superclass has seen
        // them.
        if (isInvalidRequestCode(requestCode)) return;

        // A non-OK result ends here without resetting the userContext storno data.
        if (resultCode != RESULT_OK) {
            userFeedback.error("Transaction cancelled or failed!");
            return;
        }

        if (requestCode == WPI_LAST_TRANSACTION_REQUEST_CODE) {
            onWpiLastTransactionResponse(data);
        } else if (requestCode == WPI_REFUND_REQUEST_CODE) {
            onWpiRefundTransactionResponse(data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no fetch has run yet.
        if (listReceiptsSubscription != null) {
            listReceiptsSubscription.unsubscribe();
        }
        // Pairs with the registration in onCreate, so the bus stops delivering events to a
        // destroyed activity.
        eventBus.unregister(this);
    }

    /**
     * True for any code other than the two WPI request codes defined above.
     */
    private boolean isInvalidRequestCode(int requestCode) {
        return (requestCode != WPI_LAST_TRANSACTION_REQUEST_CODE) && (requestCode != WPI_REFUND_REQUEST_CODE);
    }


}
