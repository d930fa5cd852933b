/*
 * Lets the cashier pick a tip for a receipt. The tip is then either posted to the server or, in
 * the fiscal pre-payment case, attached to a pending payment that is handed on to the matching
 * payment screen. onStart resolves the receipt id from the intent, and init fetches the tip menu
 * and wires the round and amount buttons. The grid, the number dialog and the server's tip
 * calculator each replace the shared tip field through setTipValue, and submit reads that field
 * after a confirmation dialog, so it holds the last choice made. Outside pre-payment, a zero
 * receipt total, a zero tip or a completed tip post returns to the working screen with the
 * activity stack cleared.
 */
package hr.selsano.post.client.ui.tip;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.common.base.Predicate;
import com.google.common.base.Strings;

import hr.taltalix.pos.domain.commons.AbstractOrder;
import hr.taltalix.pos.domain.commons.Message;
import hr.taltalix.pos.domain.commons.PaycardPayment;
import hr.taltalix.pos.domain.commons.Payment;
import hr.taltalix.pos.domain.commons.PaymentType;
import hr.taltalix.pos.domain.commons.ProductGrid;
import hr.taltalix.pos.domain.commons.Tip;
import hr.taltalix.pos.domain.commons.TipTypeEnum;
import hr.taltalix.pos.domain.commons.TipsMenu;
import hr.taltalix.pos.domain.commons.value.Money;
import hr.selsano.post.client.R;
import hr.selsano.post.client.RoboCustomActivity;
import hr.selsano.post.client.ui.payments.AddressPaymentActivity;
import hr.selsano.post.client.ui.payments.AgencyPaymentActivity;
import hr.selsano.post.client.ui.payments.CardPaymentActivity;
import hr.selsano.post.client.ui.payments.CashPaymentActivity;
import hr.selsano.post.client.ui.payments.GuestPaymentActivity;
import hr.selsano.post.client.ui.payments.MobilePaymentActivity;
import hr.selsano.post.client.ui.payments.OperaPaymentActivity;
import hr.selsano.post.client.ui.payments.ProtelPaymentActivity;
import hr.selsano.post.client.ui.workingscreen.WorkingScreenActivity;
import hr.selsano.post.client.util.ActionBarMenuList.ActionBarMenuHelper;
import hr.selsano.post.client.util.DefaultTablesFactory;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import rx.functions.Action0;
import rx.functions.Action1;

@ContentView(R.layout.tip_layout)
public class TipActivity extends RoboCustomActivity {

    @InjectView(R.id.iznos_button)
    private Button amountButton;

    @InjectView(R.id.round_button)
    private Button roundButton;

    @InjectView(R.id.submit_tip_button)
    private Button submitButton;

    @InjectView(R.id.tip_amount)
    private TextView tipAmount;

    @InjectView(R.id.popust_groups_layout)
    private TableLayout gridLayout;

    @InjectView(R.id.receipt_total)
    private TextView receiptTotal;

    @InjectView(R.id.receipt_total_include_tip)
    private TextView receiptTotalIncludeTip;

    @InjectView(R.id.custom_tip_enter_panel)
    private LinearLayout customTipLayout;

    private TipTable tipTable;
    private ActionBarMenuHelper actionBarMenuHelper;
    private boolean customEnterEnabled;
    /**
     * Grid item whose percentage is current. It survives between onStart calls and can be seeded
     * from the TIP_PERCENTAGE extra, in which case getSelected keeps it over the server's own
     * selected flag.
     */
    private ProductGrid selectedTipGridItem;
    /**
     * Last chosen tip, rebuilt whole by setTipValue. Submit and the long-press list read it, so it
     * must be set before either runs; init sets it once the menu response arrives.
     */
    private Tip tip;
    /**
     * Menu from the last non-empty init response; grid listeners index into its items and
     * calculateTip redraws it.
     */
    TipsMenu tipsMenuItems;
    /**
     * Order, payment and tab name are set only when the intent has no RECEIPT extra, and
     * isFiscalTipPrePayment is false while payment is null.
     */
    private AbstractOrder order;
    private Payment payment;
    private String tabFrom;


    @Inject
    public void setTipTable(TipTable tipTable) {
        this.tipTable = tipTable;
    }

    @Inject
    public void setActionBarMenuHelper(ActionBarMenuHelper actionBarMenuHelper) {
        this.actionBarMenuHelper = actionBarMenuHelper;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  // To keep screen ON
        eventBus.register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so coming back to this screen refetches the tip menu and
        // re-creates all listeners.
        final Long receiptId = prepareContextExtractReceiptId();
        final String authorization = posPreferences.getUserAuthHeader().get();

        init(this, receiptId, authorization);

        final Activity currentActivity = this;

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tip payment passed on is built from payment.deepCopy(). In pre-payment,
                // goToPaymentActivity fills it with the tip amount and attaches it to payment.
                final Payment tipPayment = payment != null ? payment.deepCopy() : null;
                submitClickListener(authorization, receiptId, currentActivity, tipPayment);
            }
        });

        submitButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press, so the plain click handler does not also
                // fire.
                return fetchTipPaymentList(authorization, receiptId);
            }
        });
    }

    // Retrieve receipt id from intent, or load order and payment from intent.

    private Long prepareContextExtractReceiptId() {
        // A RECEIPT extra wins and the call is a plain tip on that receipt, with order, payment
        // and tab left unset. Otherwise the ORDER extra must be present, because its id becomes
        // the receipt id.
        final Long receiptId = intentFactory.loadExtra(getIntent(), "RECEIPT");
        if (receiptId != null) {
            return receiptId;
        } else {
            order = (AbstractOrder) intentFactory.loadExtra(getIntent(), "ORDER");
            payment = (Payment) intentFactory.loadExtra(getIntent(), "PAYMENT");
            tabFrom = intentFactory.loadExtra(getIntent(), "TAB_NAME");
            ProductGrid productGrid = intentFactory.<ProductGrid>loadExtra(getIntent(), "TIP_PERCENTAGE");
            // A missing TIP_PERCENTAGE extra keeps the selection from an earlier onStart instead
            // of clearing it.
            selectedTipGridItem = productGrid != null ? productGrid : selectedTipGridItem;
            return order.getId();
        }
    }

    private boolean fetchTipPaymentList(final String authorization, final Long receiptId) {
        // Only pre-payment sends the pending payment's identifier; otherwise an empty string is
        // sent.
        final String paymentIdentifier = isFiscalTipPrePayment() ? payment.getIdentifier() : "";
        final Activity currentActivity = this;
        postServiceHandler.handlePostService(postService.get().listTipPayments(authorization, receiptId, paymentIdentifier), this, new Action0() {
            @Override
            public void call() {
                //lock action
            }
        }, new Action1<List<Payment>>() {
            @Override
            public void call(final List<Payment> payments) {
                // The list is filtered before display, so the dialog's which index maps straight
                // back into filteredPayments.
                final List<Payment> filteredPayments = getFilteredPayments(payments);
                userFeedback.listUnrestrictedDialog(filteredPayments, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Payment tipPayment = filteredPayments.get(which);
                        // The picked payment's identifier becomes the tip's payment method before
                        // submit shows and sends the tip.
                        tip.setPaymentMethod(tipPayment.getIdentifier());
                        submitClickListener(authorization, receiptId, currentActivity, tipPayment);
                    }
                });
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                logger.error("NAPOJNICA payment error --> " + throwable.getMessage());
                userFeedback.error(throwable, R.string.error_card_payment);
            }
        }, new Action0() {
            @Override
            public void call() {
                //finished action
            }
        });

        return true;
    }

    private List<Payment> getFilteredPayments(final List<Payment> payments) {
        // Without a configured terminal name, every payment returned by the server is offered.
        if (Strings.isNullOrEmpty(posPreferences.getTerminalName())) {
            return payments;
        }

        if (isFiscalTipPrePayment()) {
            return filterCardTerminalPayments(payments);
        } else {
            return excludeCardPayments(payments);
        }
    }

    private boolean isFiscalTipPrePayment() {
        // True only with a payment loaded from the intent, the tip pre-payment preference on and a
        // payment that requires fiscalization. Every choice between posting the tip and forwarding
        // the payment goes through this check.
        return payment != null && posPreferences.isTipPrePaymentEnabled() && payment.getFiscalizationRequired();
    }

    private List<Payment> filterCardTerminalPayments(final List<Payment> payments) {
        // When the pending payment's own fiscal identifier is "K", entries with "K" stay in the
        // list. Otherwise they are dropped, as in the non-pre-payment case.
        if (payment.getFiscalIdentifier().equals("K")) {
            return payments;
        }
        return excludeCardPayments(payments);
    }

    private List<Payment> excludeCardPayments(final List<Payment> payments) {
        // Builds a new list and leaves the server's list untouched.
        List<Payment> result = new ArrayList<Payment>();
        for (Payment p : payments) {
            if (!p.getFiscalIdentifier().equals("K")) {
                result.add(p);
            }
        }
        return result;
    }

    private void submitClickListener(final String authorization, final Long receiptId, final Activity currentActivity, final Payment tipPayment) {
        // The dialog shows the tip amount and currency before anything is sent or forwarded.
        final String message = localeStringFactory.fetchResource(R.string.tip_selected_value_message, tip.getIznos(), posPreferences.getCurrentCurrency());
        userFeedback.dialog(message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // A zero tip outside pre-payment has nothing to post, so it goes straight back. In
                // pre-payment the payment must still proceed even with no tip.
                if (!isFiscalTipPrePayment() && isZeroTip()) {
                    intentFactory.goToActivityClearActivityStack(WorkingScreenActivity.class);
                    return;
                }

                if (isFiscalTipPrePayment()) {
                    goToPaymentActivity(currentActivity, payment, tipPayment);
                } else {
                    // Posts the tip to the server. On success it prints the returned message and
                    // leaves for the working screen only from the print callback.
                    postServiceHandler.handlePostService(postService.get().tipPayment(authorization, receiptId, tip), currentActivity, true, new Action0() {
                        @Override
                        public void call() {
                            //lock action
                        }
                    }, new Action1<Message>() {
                        @Override
                        public void call(Message tipMessage) {
                            userFeedback.shortToast(localeStringFactory.fetchResource(R.string.order_paid_success));
                            actionBarMenuHelper.print(tipMessage, printer, new Predicate<Boolean>() {
                                @Override
                                public boolean apply(Boolean aBoolean) {
                                    intentFactory.goToActivityClearActivityStack(WorkingScreenActivity.class);
                                    return false;
                                }
                            }, currentActivity);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable e) {
                            // A failure only logs and shows an error; the user stays here and can
                            // submit again.
                            logger.error("NAPOJNICA payment error --> " + e.getMessage());
                            userFeedback.error(e, R.string.error_card_payment);
                        }
                    }, new Action0() {
                        @Override
                        public void call() {
                            //finished action
                        }
                    });
                }
            }
        });
    }

    private void goToPaymentActivity(final Activity currentActivity, final Payment payment, final Payment tipPayment) {
        // With a zero tip, the payment proceeds without any tip payment attached.
        if (!isZeroTip()) {
            tipPayment.setTip(tip.getIznos());
            // The attached tip payment gets the chosen tip amount and a zero total before it is
            // linked to the main payment.
            tipPayment.setTotal(BigDecimal.ZERO);
            payment.setTipPayment(tipPayment);
        }
        proceedPayment(currentActivity, payment);
    }

    private boolean isZeroTip() {
        // compareTo ignores scale, so a tip of 0.00 counts as zero, whereas equals would not.
        return BigDecimal.ZERO.compareTo(tip.getIznos()) == 0;
    }

    private void calculateTip(final TipTypeEnum mode, final BigDecimal receiptTotalTip,
                              final Integer title, final String authorization, final Long receiptId) {

        // Rounding pre-fills the dialog with the receipt total; absolute entry starts at zero.
        final BigDecimal defaultValue = mode.equals(TipTypeEnum.ZAOKRUZENI) ? receiptTotalTip : BigDecimal.ZERO;
        final Activity currentActivity = this;
        userFeedback.showNumberSeletorDialog(new Predicate<BigDecimal>() {
            @Override
            public boolean apply(BigDecimal i) {
                // The entered number and the mode are sent on the current tip, and the server
                // returns the computed amounts.
                tip.setEnteredValue(i);
                tip.setTipTypeEnum(mode);
                postServiceHandler.handlePostService(postService.get().tipCalculator(authorization, receiptId, tip), currentActivity, new Action0() {
                    @Override
                    public void call() {
                        //lock action
                    }
                }, new Action1<Tip>() {
                    @Override
                    public void call(Tip tipResponse) {
                        setTipValue(tipResponse.getTipTypeEnum(), tipResponse.getIznos(),
                                tipResponse.getRacunIncludedTip(), tipResponse.getPaymentMethod());
                        // Passing null clears every grid highlight, since the tip now comes from
                        // the dialog rather than a grid item.
                        tipTable.setCurrentSelection(tipsMenuItems, gridLayout, null);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        //finished action
                    }
                });
                return false;
            }
        }, defaultValue, R.string.add_tip_label, title, 2, Money.hrk(defaultValue).toPlainNumberString());
    }

    private void init(final Activity currentActivity, final Long receiptId, final String authorization) {
        final String paymentIdentifier = isFiscalTipPrePayment() ? payment.getIdentifier() : "";
        postServiceHandler.handlePostService(postService.get().getTipPercents(authorization, receiptId, paymentIdentifier), this, true, new Action0() {
            @Override
            public void call() {
                //lock action
            }
        }, new Action1<TipsMenu>() {
            @Override
            public void call(final TipsMenu tipsMenu) {

                // With a zero total, pre-payment forwards the payment unchanged; otherwise the
                // screen closes.
                if (BigDecimal.ZERO.compareTo(tipsMenu.getReceiptTotal()) == 0) {
                    handleZeroReceiptTotal(currentActivity);
                    return;
                }

                receiptTotal.setText(Money.getMoneyLabel(Money.hrk(tipsMenu.getReceiptTotal()), posPreferences.getCurrentCurrency()));
                createTipPercentageGrid(tipsMenu);
                // The submit label shows the payment method name on a second line.
                submitButton.setText("OK\n" + tipsMenu.getPaymentMethodName());

                roundButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both buttons are re-bound on every response and capture the receipt
                        // total from that response.
                        calculateTip(TipTypeEnum.ZAOKRUZENI, tipsMenu.getReceiptTotal(), R.string.add_tip_round_message, authorization, receiptId);
                    }
                });

                amountButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        calculateTip(TipTypeEnum.APSOLUTNI, tipsMenu.getReceiptTotal(), R.string.add_tip_absolute_message, authorization, receiptId);
                    }
                });
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                logger.error("NAPOJNICA error --> " + throwable.getMessage());
                // A failed menu fetch is not retried; dismissing the error leaves for the working
                // screen.
                userFeedback.error(throwable, R.string.error_card_payment, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        intentFactory.goToActivityClearActivityStack(WorkingScreenActivity.class);
                    }
                });
            }
        }, new Action0() {
            @Override
            public void call() {
                //finished action
            }
        });

    }

    private void handleZeroReceiptTotal(final Activity currentActivity) {
        if (isFiscalTipPrePayment()) {
            proceedPayment(currentActivity, payment);
        } else {
            intentFactory.goToActivityClearActivityStack(WorkingScreenActivity.class);
        }
    }

    private void proceedPayment(final Activity currentActivity, final Payment payment) {
        // doPaymentAction decides which callback runs. The first opens the screen mapped from the
        // given type name, passing the order, the payment and the current tip grid item, and
        // finishes this activity before starting it. The second casts the payment to
        // PaycardPayment and hands it to the action bar helper with the device IP address and the
        // originating tab name.
        payment.doPaymentAction(arg -> {
            Intent intent = intentFactory.createIntentParametrized(getPaymentTypeClass().get(arg),
                    "ORDER", order, "PAYMENT", payment, "TIP_PERCENTAGE", selectedTipGridItem);
            finish();
            intentFactory.startActivityFromIntent(intent);
            return false;
        }, arg -> {
            PaycardPayment paycardPayment = (PaycardPayment) payment;
            actionBarMenuHelper.paycardPayment(currentActivity, printer, postServiceHandler,
                    posPreferences.getPosAndroidIpAddress().get(), tabFrom, arg, paycardPayment);
            return false;
        });
    }

    private void createTipPercentageGrid(final TipsMenu tipsMenuItems) {

        // With no percentage items, the tip defaults to zero and the receipt total becomes the
        // total. tipsMenuItems and the drawn grid are left as they were.
        if (tipsMenuItems.getItems().isEmpty()) {
            setTipValue(TipTypeEnum.ZAOKRUZENI, BigDecimal.ZERO, tipsMenuItems.getReceiptTotal(), tipsMenuItems.getPaymentMethodCode());
            return;
        }

        this.tipsMenuItems = tipsMenuItems;
        customEnterEnabled = tipsMenuItems.getCustomEnterEnabled();
        // The custom entry panel is shown only when the menu allows custom entry.
        customTipLayout.setVisibility(customEnterEnabled ? View.VISIBLE : View.GONE);

        tipTable.setClickGridItemListener(getGridItemListener());
        // Click and long press share one listener, so either gesture selects the item.
        tipTable.setLongPressGridItemListener(getGridItemListener());

        tipTable.createTableGrid(tipsMenuItems, gridLayout);
        // If a pick carried over from the intent or an earlier onStart, the grid is redrawn with
        // no highlight. Only a pick made here, from the server flag or the first item, is
        // highlighted. In both cases the tip is set from the chosen item.
        boolean oldSelection = selectedTipGridItem != null;
        final ProductGrid newSelection = selectedTipGridItem = getSelected(tipsMenuItems.getItems());
        tipTable.setCurrentSelection(tipsMenuItems, gridLayout, oldSelection ? null : newSelection);

        setTipValue(TipTypeEnum.POSTOTAK, selectedTipGridItem.getIznosNapojnice(),
                selectedTipGridItem.getIznosRacuna(), tipsMenuItems.getPaymentMethodCode());
    }

    private void setTipValue(TipTypeEnum type, BigDecimal tipValue, BigDecimal totalValue, String paymentMethod) {
        tip = new Tip(tipValue, totalValue, paymentMethod, type);
        tipAmount.setText(Money.getMoneyLabel(Money.hrk(tipValue), posPreferences.getCurrentCurrency()));
        receiptTotalIncludeTip.setText(Money.getMoneyLabel(Money.hrk(totalValue), posPreferences.getCurrentCurrency()));
    }

    private ProductGrid getSelected(final List<ProductGrid> gridItems) {
        if (selectedTipGridItem != null) {
            return selectedTipGridItem;
        }
        for (ProductGrid gi : gridItems) {
            if (gi.getSelected()) {
                return gi;
            }
        }

        // Example: with items A unselected and B selected, B is returned; with none selected, A is
        // returned. Callers pass a non-empty list, since createTipPercentageGrid returns early
        // when it is empty.
        return gridItems.get(0);
    }

    private DefaultTablesFactory.CurrentGridItemListener getGridItemListener() {
        return new DefaultTablesFactory.CurrentGridItemListener() {
            @Override
            public void execute(final Integer gridItemIndex) {
                // gridItemIndex indexes the same tipsMenuItems list that the grid was drawn from.
                final ProductGrid pg = tipsMenuItems.getItems().get(gridItemIndex);

                setTipValue(TipTypeEnum.POSTOTAK, pg.getIznosNapojnice(), pg.getIznosRacuna(), tipsMenuItems.getPaymentMethodCode());
                tipTable.setCurrentSelection(tipsMenuItems, gridLayout, pg);
                pg.setSelected(true);
                selectedTipGridItem = pg;
            }
        };
    }

    private Map<String, Class<?>> getPaymentTypeClass() {
        // A new map is built on every call, and a type name with no entry yields null from get.
        return new HashMap<String, Class<?>>() {
            {
                put(PaymentType.CASH.name(), CashPaymentActivity.class);
                put(PaymentType.CARD.name(), CardPaymentActivity.class);
                put(PaymentType.GUEST.name(), GuestPaymentActivity.class);
                put(PaymentType.AGENCY.name(), AgencyPaymentActivity.class);
                put(PaymentType.OPERA.name(), OperaPaymentActivity.class);
                put(PaymentType.ADDRESS.name(), AddressPaymentActivity.class);
                put(PaymentType.NFC.name(), MobilePaymentActivity.class);
                put(PaymentType.PROTEL.name(), ProtelPaymentActivity.class);
            }
        };
    }

    @Override
    public void onBackPressed() {
        // While the tip item preference is enabled, back is ignored, so the screen can only be
        // left through the tip flow.
        if (!posPreferences.isTipItemEnabled()) {
            super.onBackPressed();
        }
    }
}
