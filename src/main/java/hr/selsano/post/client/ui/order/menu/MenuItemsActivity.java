/*
 * Drives the order screen of the point of sale. It shows the current order's table, guest count,
 * price list, number and total, and it routes the button and label taps to ActionBarMenuHelper
 * together with the auth header, device address and postServiceHandler. onCreate registers the
 * activity on the event bus and onDestroy unregisters it. In between, the @Subscribe methods act
 * only on events whose tab or activity tag matches this screen. onStart wires the listeners and
 * then draws the order, and each helper call that can change the order gets a Predicate that
 * redraws the labels from the Orders it hands back.
 */
package hr.selsano.post.client.ui.order.menu;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.eventbus.Subscribe;
import com.google.inject.Inject;

import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.PaycardPayment;
import hr.taltalix.pos.domain.commons.value.Money;
import hr.selsano.post.client.R;
import hr.selsano.post.client.RoboCustomActivity;
import hr.selsano.post.client.ui.order.OrderChangedEvent;
import hr.selsano.post.client.ui.order.OrdersJoinedEvent;
import hr.selsano.post.client.ui.order.TabChangedEvent;
import hr.selsano.post.client.ui.payments.PaymentParametersActivity;
import hr.selsano.post.client.ui.workingscreen.WorkingScreenActivity;
import hr.selsano.post.client.util.ActionBarMenuList.ActionBarMenuHelper;
import hr.selsano.post.client.util.HashConverter;
import hr.selsano.post.client.util.userFeedback.cardReadersEvents.PaycardInfoReadEvent;
import hr.selsano.post.client.util.userFeedback.cardReadersEvents.PaycardPricelistReadEvent;
import hr.selsano.post.client.util.userFeedback.cardReadersEvents.PaycardReadEvent;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

/**
 * Glavni Activity za izbor stavki / promjenu cjenika za pojedinu narudzbu
 *
 */
@ContentView(R.layout.activity_menu_items)
public class MenuItemsActivity extends RoboCustomActivity {

    /**
     * Order summary labels filled by reloadOrder. The table, guest and price-list labels also act
     * as tap targets wired in onStart.
     */
    @InjectView(R.id.number_of_guests_text_view)
    private TextView numberOfGuestsTextView;

    @InjectView(R.id.price_list_text_view)
    private TextView priceListTextView;

    @InjectView(R.id.table_number_text_view)
    private TextView tableNumberTextView;

    @InjectView(R.id.order_total)
    private TextView orderTotalTextView;

    @InjectView(R.id.order_number_text_view)
    private TextView orderNumberTextView;

    @InjectView(R.id.pos_and_cashier_id)
    private TextView posAndCashierId;

    /**
     * Action buttons, each given its listener in onStart. finishButton and paymentButton also
     * react to long presses.
     */
    @InjectView(R.id.finish_order_button)
    private Button finishButton;

    @InjectView(R.id.quick_payment_button)
    private Button quickPaymentButton;

    @InjectView(R.id.payment_button)
    private Button paymentButton;

    @InjectView(R.id.payment_parameters_button)
    private Button paymentParametersButton;

    @InjectView(R.id.order_remark_button)
    private Button orderRemarkButton;

    @InjectView(R.id.paycard_info_button)
    private Button paycardInfoButton;

    @InjectView(R.id.card_pricelist_button)
    private Button cardPricelistButton;

    /**
     * Name of the tab this screen belongs to, read from the TAB_NAME intent extra. A
     * TabChangedEvent refreshes the screen only when it names this tab.
     */
    private String currentTabName;

    /**
     * Auth header and device address cached from posPreferences on every onStart. The listeners
     * and doPaymentAfterUnionSubscriber read these copies, while several other handlers read
     * posPreferences afresh on each call.
     */
    private String userAuthHeader;

    private String httpAddress;

    /**
     * Identifiers read once in onCreate and shown as "posId/cashierId" in the header label.
     */
    private String posId;

    private String cashierId;

    private ActionBarMenuHelper actionBarMenuHelper;

    /**
     * Guice setter injection for the helper that carries out the server-side order actions of this
     * screen.
     */
    @Inject
    public void setActionBarMenuHelper(ActionBarMenuHelper actionBarMenuHelper) {
        this.actionBarMenuHelper = actionBarMenuHelper;
    }

    /**
     * Origin tags this screen passes to the helper and compares on incoming events. Both hold the
     * same text, so events tagged with it are handled here and events tagged by other screens are
     * ignored.
     */
    private final String tabFrom = "menuActivity";
    private final String thisActivityFrom = "menuActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while this order screen is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Registers before any event can be delivered. It is paired with unregister in onDestroy
        // so the bus stops calling into a destroyed activity.
        eventBus.register(this);
        currentTabName = intentFactory.loadExtra(getIntent(), "TAB_NAME");
        posId = posPreferences.getPosIdentifier().get();
        cashierId = userContext.getCurrentCashier().getIdentifier();
        posAndCashierId.setText(posId + "/" + cashierId);
    }

    @Subscribe
    public void onTabChangedEvent(final TabChangedEvent event) {
        // Only a switch to this screen's own tab triggers a refresh. The keyboard is hidden first
        // so that a field left focused on the previous tab does not keep it open.
        if (event.getCurrentTab().equals(currentTabName)) {
            hideKeyboard(getWindow().getContext(), getCurrentFocus());
            reloadOrder();
        }
    }

    @Subscribe
    public void payment(PaycardReadEvent event) {
        // Card reads tagged for another screen are ignored. For this screen, the paycard payment
        // carried by the event is handed to the helper with the named plugin and the printer.
        if (event.getTabFrom().equals(tabFrom)) {
            logger.info("Subscribe payment " + event.getCardId());
            PaycardPayment paycardPayment = event.getPaycardPayment();
            actionBarMenuHelper.doPaycardPayment(this, posPreferences.getPosAndroidIpAddress().get(), postServiceHandler, printer, event.getPluginName(), paycardPayment, tabFrom);
        }
    }

    @Subscribe
    public void payment(final OrderChangedEvent event) {
        // Redraws from the order carried in the event rather than from userContext, so the labels
        // show exactly what the sender reported.
        if (event.getTabFrom().equals(thisActivityFrom)) {
            reloadOrder(event.getOrder());
        }
    }

    /* Ponovno dohvatiti order. */
    private boolean refetchCurrentOrder(Activity activity) {
        final String authHeader = posPreferences.getUserAuthHeader().get();
        actionBarMenuHelper.refetchCurrentOrder(userContext.getCurrentOrderId(), authHeader, posPreferences.getPosAndroidIpAddress().get(), postServiceHandler, activity, new Predicate<Orders>() {
            @Override
            public boolean apply(Orders orders) {
                reloadOrder(orders);
                return false;
            }
        });
        return true;
    }

    @Subscribe
    public void subscriber(PaycardInfoReadEvent event) {
        // Shows the card info dialog for the card id in the event, but only when the read was
        // started from this screen.
        if (event.getActivityFrom().equals(thisActivityFrom)) {
            logger.info("Subscribe paycardInfo " + event.getCardId());
            actionBarMenuHelper.showPaycardInfoDialog(event.getCardId(), posPreferences.getPosAndroidIpAddress().get(), this, postServiceHandler,
                    posPreferences.getUserAuthHeader().get());
        }
    }

    @Subscribe
    public void subscriber(PaycardPricelistReadEvent event) {
        // For a card read from this screen, opens the price list choice for that card. The
        // predicate redraws the order once the helper hands back the updated Orders.
        if (event.getActivityFrom().equals(thisActivityFrom)) {
            logger.info("Subscribe paycardPricelist " + event.getCardId());
            actionBarMenuHelper.showPricelistChooseDialog(event.getCardId(), posPreferences.getPosAndroidIpAddress().get(),
                    this, postServiceHandler, posPreferences.getUserAuthHeader().get(), new Predicate<Orders>() {
                        @Override
                        public boolean apply(Orders orders) {
                            reloadOrder(orders);
                            return false;
                        }
                    });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshed on each start, so the listeners below use the current header and address even
        // after the activity was stopped and resumed.
        userAuthHeader = posPreferences.getUserAuthHeader().get();
        httpAddress = posPreferences.getPosAndroidIpAddress().get();
        final Activity currentActivity = this;
        // A short tap asks the helper to finish the current order normally. A long tap returns
        // true, which consumes the press so the short-tap finish does not also run, and then opens
        // the forced-finish dialog.
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionBarMenuHelper.finishOrder(userContext.getCurrentOrder(), userAuthHeader, httpAddress, currentActivity, postServiceHandler, true);
            }
        });
        finishButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                forceFinishOrder();
                return true;
            }
        });

        quickPaymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both payment buttons first ask whether other orders share this table, and the
                // payment starts from here only when none exist. The quick button passes
                // "order"/"quick" and reads the header and address fresh from posPreferences for
                // this check.
                actionBarMenuHelper.tableSharingOrdersExists(posPreferences.getPosAndroidIpAddress().get(), currentActivity,
                        postServiceHandler, posPreferences.getUserAuthHeader().get(), userContext.getCurrentOrder().getTableNumber(), "order", "quick", new Predicate<Boolean>() {
                            @Override
                            public boolean apply(Boolean exists) {

                                if (!exists) {
                                    actionBarMenuHelper.quickPayment(currentActivity, userContext.getCurrentOrder(), httpAddress, postServiceHandler, userAuthHeader, printer);
                                }
                                return false;
                            }
                        });
            }
        });
        paymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the cached header and address. The "menu" tag and "classic" type passed
                // here are the values doPaymentAfterUnionSubscriber checks.
                actionBarMenuHelper.tableSharingOrdersExists(httpAddress, currentActivity,
                        postServiceHandler, userAuthHeader, userContext.getCurrentOrder().getTableNumber(), "menu", "classic", new Predicate<Boolean>() {
                            @Override
                            public boolean apply(Boolean exists) {
                                if (!exists) {
                                    actionBarMenuHelper.payment(currentActivity, printer, userContext.getCurrentOrder(), httpAddress, userAuthHeader, postServiceHandler, tabFrom);
                                }
                                return false;
                            }
                        });
            }
        });

        // Brisanje WPI session ID-a uz potvrdu privremenim kodom.
        paymentButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Samo ako postoji session ID, ponuditi mogucnost brisanja session ID-ja
                final String sessionId = posPreferences.getSessionId();
                // Without a stored session ID the long press returns false and stays unconsumed,
                // so Android treats the press as an ordinary tap and the classic payment listener
                // runs instead.
                if (Strings.isEmpty(sessionId))
                    return false;

                // The current system time is passed as a string to the password dialog. The
                // entered code is checked by HashConverter against this device's Android id: only
                // a matching code clears the session ID, and any other input just shows a failure
                // toast.
                final Long systemCurrentTime = HashConverter.getSystemCurrentTime();
                userFeedback.showEnterPasswordDialog(true, R.string.wpi_session_clear_dialog_title, R.string.password_conf_temp_dialog_msg, String.valueOf(systemCurrentTime), new Predicate<String>() {
                    @Override
                    public boolean apply(String code) {
                        if (HashConverter.testTemporarelyConfCode(code, posPreferences.getAndroidId())) {
                            logger.info("WPI session id to be cleared ------> " + sessionId);
                            posPreferences.clearWpiSessionId();
                            userFeedback.info(localeStringFactory.fetchResource(R.string.wpi_session_cleared_message));
                        }else {
                            userFeedback.shortToast(localeStringFactory.fetchResource(R.string.password_conf_failed));
                        }
                        return false;
                    }
                });
                // Returning true consumes the long press so the normal payment tap does not fire
                // as well.
                return true;
            }
        });

        // The price list, table number and guest count labels each open a helper dialog for the
        // current order, and each predicate redraws from the order the helper returns.
        priceListTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionBarMenuHelper.getPriceLists(userContext.getCurrentOrder(), userAuthHeader, httpAddress, postServiceHandler, currentActivity, new Predicate<Orders>() {
                            @Override
                            public boolean apply(Orders order) {
                                reloadOrder(order);
                                return false;
                            }
                        }
                );
            }
        });
        tableNumberTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionBarMenuHelper.adjustTableNumber(userContext.getCurrentOrder(), currentActivity, userAuthHeader, httpAddress, postServiceHandler, new Predicate<Orders>() {
                    @Override
                    public boolean apply(Orders order) {
                        reloadOrder(order);
                        return false;
                    }
                });
            }
        });
        numberOfGuestsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionBarMenuHelper.adjustNumberOfGuests(userContext.getCurrentOrder(), currentActivity, userAuthHeader, httpAddress, postServiceHandler, new Predicate<Orders>() {
                    @Override
                    public boolean apply(Orders order) {
                        reloadOrder(order);
                        return false;
                    }
                });
            }
        });

        paycardInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes tabFrom as the origin tag, which is the same text the
                // PaycardInfoReadEvent subscriber compares against.
                actionBarMenuHelper.paycardInfo(currentActivity, postServiceHandler, httpAddress, tabFrom);
            }
        });
        cardPricelistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This predicate alone returns true after redrawing. Every other predicate in this
                // activity returns false.
                actionBarMenuHelper.setCardPricelist(currentActivity, postServiceHandler, httpAddress, userAuthHeader, thisActivityFrom, new Predicate<Orders>() {
                    @Override
                    public boolean apply(Orders orders) {
                        reloadOrder(orders);
                        return true;
                    }
                });
            }
        });

        // For cashiers without the discount permission, the payment parameters button is hidden as
        // GONE, so it takes no space in the layout.
        if (userContext.getCurrentCashier().getPermissions().getDiscountEnabled()) {
            paymentParametersButton.setVisibility(View.VISIBLE);
        } else {
            paymentParametersButton.setVisibility(View.GONE);
        }
        paymentParametersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The total is memorized on the order before the next screen opens, so the stored
                // value is the one from before any change made there.
                userContext.getCurrentOrder().memorizeCurrentTotal();
                intentFactory.goToActivity(PaymentParametersActivity.class);
            }
        });
        orderRemarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionBarMenuHelper.addOrderRemark(httpAddress, currentActivity, postServiceHandler, userAuthHeader, userContext.getCurrentOrder().getId());
            }
        });
        // Drawn last, after every listener is set, so the labels show the current order each time
        // the screen starts.
        reloadOrder();
    }

    private void forceFinishOrder() {
        // Only the dialog's confirm handler acts. It clears the logged-in user and returns to
        // WorkingScreenActivity with the back stack cleared, without calling the helper's
        // finishOrder.
        userFeedback.dialog(localeStringFactory.fetchResource(R.string.finish_order_forced_message), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                userContext.setCurrentUserLogin(null);
                intentFactory.goToActivityClearActivityStack(WorkingScreenActivity.class);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so Back does not close the screen directly. Instead
        // it runs the same normal finish as a short tap on finishButton.
        actionBarMenuHelper.finishOrder(userContext.getCurrentOrder(), posPreferences.getUserAuthHeader().get(),
                posPreferences.getPosAndroidIpAddress().get(), this, postServiceHandler, true);
    }

    @Subscribe
    public void doPaymentAfterUnionSubscriber(OrdersJoinedEvent event) {
        // Handles a table join only when tagged "menu", the tag the classic payment button passes.
        // The joined order becomes the current one before either payment type starts on it, and
        // the handler relies on onStart having filled httpAddress and userAuthHeader. Any payment
        // type other than "classic" or "quick" only sets the order.
        if (event.getTabFrom().equals("menu")) {
            userContext.setCurrentOrder(event.getOrder());
            if (event.getPaymentType().equals("classic")) {
                // Passes thisActivityFrom as the origin, which holds the same text as the tabFrom
                // used by the direct payment button.
                actionBarMenuHelper.payment(this, printer, event.getOrder(), httpAddress, userAuthHeader, postServiceHandler, thisActivityFrom);
            } else if (event.getPaymentType().equals("quick")) {
                actionBarMenuHelper.quickPayment(this, event.getOrder(), httpAddress, postServiceHandler, userAuthHeader, printer);
            }
        }
    }

    private void reloadOrder() {
        reloadOrder(userContext.getCurrentOrder());
    }

    /**
     * Only the price list name is null-safe, falling back to an empty string; the order, its table
     * number and its price list must be non-null. The total is wrapped with Money.hrk and
     * formatted with the currency chosen in posPreferences.
     */
    private void reloadOrder(Orders order) {
        tableNumberTextView.setText(order.getTableNumber().getOrderTableNumberFormatted(posPreferences.isChairModeEnabled()));
        numberOfGuestsTextView.setText(order.getNumberOfGuestsFormatted());
        priceListTextView.setText(Optional.fromNullable(order.getPriceList().getName()).or(""));
        orderTotalTextView.setText(Money.getMoneyLabel(Money.hrk(order.getTotal()), posPreferences.getCurrentCurrency()));
        orderNumberTextView.setText(order.getIdentifier());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }

}
