/*
 * Shows the current order of a point-of-sale tab as a table with header fields, and turns the
 * user's taps into order edits and payments. onStart gives OrderNewTable its layout and calls
 * reloadOrder. That method sorts the line items, redraws the table, stores the order in
 * userContext and refreshes the total, number, table, guests and price-list labels, and every edit
 * callback leads back into it. The event-bus subscribers registered in onCreate act only on events
 * whose tab tag matches this screen. orderFinishedFlag records that a payment or a back press
 * already closed the order, so onStop calls finishOrder(false) only when neither happened.
 */
package hr.selsano.post.client.ui.order.payment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.eventbus.Subscribe;

import hr.taltalix.pos.domain.commons.LineItem;
import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.PaycardPayment;
import hr.taltalix.pos.domain.commons.PriceList;
import hr.taltalix.pos.domain.commons.value.Money;
import hr.selsano.post.client.R;
import hr.selsano.post.client.RoboCustomActivity;
import hr.selsano.post.client.ui.order.OrderChangedEvent;
import hr.selsano.post.client.ui.order.OrdersJoinedEvent;
import hr.selsano.post.client.ui.order.TabChangedEvent;
import hr.selsano.post.client.util.ActionBarMenuList.ActionBarMenuHelper;
import hr.selsano.post.client.util.DefaultTablesFactory;
import hr.selsano.post.client.util.LineItemTypes.LineItemHelper;
import hr.selsano.post.client.util.userFeedback.cardReadersEvents.PaycardReadEvent;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import rx.Subscription;
import rx.android.app.AppObservable;
import rx.functions.Action0;
import rx.functions.Action1;

@ContentView(R.layout.new_order_layout)
public class OrderNewActivity extends RoboCustomActivity {

    @InjectView(R.id.order_products_table)
    private TableLayout orderProductsTable;
    @InjectView(R.id.order_total)
    private TextView orderTotalTextView;
    @InjectView(R.id.order_number_text_view)
    private TextView orderNumberTextView;
    @InjectView(R.id.table_number_text_view)
    private TextView tableNumberTextView;
    @InjectView(R.id.number_of_guests_text_view)
    private TextView numberOfGuestsTextView;
    @InjectView(R.id.price_list_text_view)
    private TextView priceListTextView;

    private ActionBarMenuHelper actionBarMenuHelper;
    private LineItemHelper lineItemHelper;
    private OrderNewTable orderNewTable;
    /**
     * Set to true once a payment starts or back is pressed; onStop reads it so that finishOrder is
     * not run a second time when the activity leaves the screen.
     */
    private boolean orderFinishedFlag = false;

    /**
     * Created in onStart and shared by the price-list fetch and save calls, which start it on
     * subscribe and stop it on both success and error.
     */
    private ProgressDialog progressDialog;
    /**
     * Kept so onDestroy can unsubscribe a pending price-list fetch; it stays null until
     * getPriceLists runs.
     */
    private Subscription priceListFetchSubscrtiption;
    private Subscription priceListSaveSubscrtiption;

    /**
     * Tab name taken from the intent extra TAB_NAME; onTabChangedEvent reloads only for events
     * that name this tab.
     */
    private String currentTabName;

    private final String tabFrom = "orderNewActivity";

    public final static String POS_IDENTIFIER = "1005";

    @Inject
    public void setActionBarMenuHelper(ActionBarMenuHelper actionBarMenuHelper) {
        this.actionBarMenuHelper = actionBarMenuHelper;
    }

    @Inject
    public void setLineItemHelper(LineItemHelper lineItemHelper) {
        this.lineItemHelper = lineItemHelper;
    }

    @Inject
    public void setOrderNewTable(OrderNewTable orderNewTable) {
        this.orderNewTable = orderNewTable;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Registered here and unregistered in onDestroy, so the @Subscribe handlers below receive
        // events for the whole lifetime of the activity, including while it is stopped.
        eventBus.register(this);
        currentTabName = (String) intentFactory.loadExtra(getIntent(), "TAB_NAME");
        logger.info("OrderNewActivity onCreate");
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A new dialog is made on every start and is reused by getPriceLists and savePriceList.
        progressDialog = postServiceHandler.createProgressDialog(this);
        // The table must get its layout before reloadOrder, because createTable clears and fills
        // that layout.
        orderNewTable.setTableLayout(orderProductsTable);
        reloadOrder();

        // Captured for the anonymous listeners, where this would refer to the listener object.
        final Activity currentActivity = this;

        // Listeners are set on each onStart, and each setter replaces the previous listener, so
        // repeated starts do not stack handlers.
        priceListTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The helper lets the user pick a price list for the current order, and the order
                // it returns is redrawn through reloadOrder.
                actionBarMenuHelper.getPriceLists(userContext.getCurrentOrder(),
                                                            posPreferences.getUserAuthHeader().get(),
                                                            posPreferences.getPosAndroidIpAddress().get(), postServiceHandler, currentActivity, new Predicate<Orders>() {
                    @Override
                    public boolean apply(Orders orders) {
                        reloadOrder(orders);
                        return false;
                    }
                });
            }
        });
        tableNumberTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionBarMenuHelper.adjustTableNumber(userContext.getCurrentOrder(), currentActivity,
                                                                posPreferences.getUserAuthHeader().get(), posPreferences.getPosAndroidIpAddress().get(),
                                                                postServiceHandler, new Predicate<Orders>() {
                    @Override
                    public boolean apply(Orders orders) {
                        // Only the table label is refreshed here, not the whole table.
                        tableNumberTextView.setText(
                                orders.getTableNumber().getOrderTableNumberFormatted(posPreferences.isChairModeEnabled()));
                        return false;
                    }
                });
            }
        });
        numberOfGuestsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionBarMenuHelper.adjustNumberOfGuests(userContext.getCurrentOrder(), currentActivity,
                                                                posPreferences.getUserAuthHeader().get(), posPreferences.getPosAndroidIpAddress().get(),
                                                                postServiceHandler, new Predicate<Orders>() {
                    @Override
                    public boolean apply(Orders orders) {
                        numberOfGuestsTextView.setText(orders.getNumberOfGuestsFormatted());
                        return false;
                    }
                });
            }
        });
        orderTotalTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Payment starts right away only when the helper reports no other orders sharing
                // this table; the 'order' tag and the 'classic' payment type are the same values
                // that doPaymentAfterUnionSubscriber checks for.
                actionBarMenuHelper.tableSharingOrdersExists(posPreferences.getPosAndroidIpAddress().get(), currentActivity,
                                                                     postServiceHandler, posPreferences.getUserAuthHeader().get(),
                                                                     userContext.getCurrentOrder().getTableNumber(),
                                                                     "order", "classic", new Predicate<Boolean>() {
                    @Override
                    public boolean apply(Boolean orderExists) {
                        if(!orderExists) {
                            // Marked before payment so that a later onStop does not also call
                            // finishOrder.
                            orderFinishedFlag = true;
                            actionBarMenuHelper.payment(currentActivity, printer, userContext.getCurrentOrder(), posPreferences.getPosAndroidIpAddress().get(),
                                                        posPreferences.getUserAuthHeader().get(), postServiceHandler, "orderNewActivity");
                        }
                        return false;
                    }
                });
            }
        });
        orderTotalTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press takes the same path as a tap, but with the 'quick' type and
                // quickPayment.
                actionBarMenuHelper.tableSharingOrdersExists(posPreferences.getPosAndroidIpAddress().get(), currentActivity,
                                                                     postServiceHandler, posPreferences.getUserAuthHeader().get(),
                                                                     userContext.getCurrentOrder().getTableNumber(),
                                                                     "order", "quick", new Predicate<Boolean>() {
                    @Override
                    public boolean apply(Boolean orderExists) {
                        if(!orderExists) {
                            orderFinishedFlag = true;
                            actionBarMenuHelper.quickPayment(currentActivity, userContext.getCurrentOrder(),
                                    posPreferences.getPosAndroidIpAddress().get(), postServiceHandler,
                                    posPreferences.getUserAuthHeader().get(), printer);
                        }
                        return false;
                    }
                });
                // Returning true consumes the long press, so the plain click listener does not
                // also fire.
                return true;
            }
        });
        orderNumberTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return refetchCurrentOrder(currentActivity);
            }
        });
    }

    /**
     * Asks the helper to fetch the current order again by its id and redraws the result; it
     * returns true so the calling long press is consumed.
     */
    private boolean refetchCurrentOrder(Activity context) {
        String userAuthHeader = posPreferences.getUserAuthHeader().get();
        actionBarMenuHelper.refetchCurrentOrder(userContext.getCurrentOrderId(),
                                                      userAuthHeader,
                                                      posPreferences.getPosAndroidIpAddress().get(),
                                                      postServiceHandler,
                                                      context,
                                                      new Predicate<Orders>() {
            @Override
            public boolean apply(Orders orders) {
                reloadOrder(orders);
                return false;
            }
        });
        return true;
    }

    /**
     * Handles orders joined for table sharing. Only events tagged 'order' are taken. The joined
     * order is drawn first, then classic or quick payment starts according to the payment type
     * string; any other type only reloads.
     */
    @Subscribe
    public void doPaymentAfterUnionSubscriber(OrdersJoinedEvent ordersJoinedEvent) {
        if (ordersJoinedEvent.getTabFrom().equals("order")) {
            reloadOrder(ordersJoinedEvent.getOrder());
            if(ordersJoinedEvent.getPaymentType().equals("classic")){
                orderFinishedFlag = true;
                actionBarMenuHelper.payment(this, printer, ordersJoinedEvent.getOrder(), posPreferences.getPosAndroidIpAddress().get(),
                        posPreferences.getUserAuthHeader().get(), postServiceHandler, "orderNewActivity");
            } else if(ordersJoinedEvent.getPaymentType().equals("quick")){
                orderFinishedFlag = true;
                actionBarMenuHelper.quickPayment(this, ordersJoinedEvent.getOrder(),
                        posPreferences.getPosAndroidIpAddress().get(), postServiceHandler,
                        posPreferences.getUserAuthHeader().get(), printer);
            }
        }
    }

    /**
     * Loads the price lists for an order off the main thread and shows them in a picker; choosing
     * entry which passes priceLists.get(which) to savePriceList.
     */
    private void getPriceLists(final Long orderId) {
        final String userAuthHeader = posPreferences.getUserAuthHeader().get();
        // bindActivity ties delivery to this activity; subscribeOn runs the request on the IO
        // scheduler, and observeOn brings the results back to the main thread, where dialogs and
        // views are touched.
        priceListFetchSubscrtiption = AppObservable.bindActivity(this, postService.get().getPriceLists(userAuthHeader, orderId))
                .subscribeOn(ioScheduler)
                .observeOn(mainThreadScheduler)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        postServiceHandler.startProgressDialog(progressDialog);
                    }
                })
                .subscribe(new Action1<List<PriceList>>() {
                    @Override
                    public void call(final List<PriceList> priceLists) {
                        // The progress dialog is stopped before the picker opens, and the error
                        // branch stops it as well, so it does not stay up once the call ends.
                        postServiceHandler.stopProgressDialog(progressDialog);
                        userFeedback.listUnrestrictedDialog(priceLists, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PriceList priceList = priceLists.get(which);
                                savePriceList(orderId, priceList);
                            }
                        });

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        postServiceHandler.stopProgressDialog(progressDialog);
                        userFeedback.error(throwable, R.string.error_fetching_price_lists);
                    }
                });
    }

    /**
     * Sends the chosen price list for the order to the server; the order that comes back becomes
     * the current order and is redrawn.
     */
    private void savePriceList(final Long orderId, PriceList priceList) {
        final String userAuthHeader = posPreferences.getUserAuthHeader().get();
        priceListSaveSubscrtiption = AppObservable.bindActivity(this, postService.get().changePriceList(userAuthHeader, orderId, priceList))
                .subscribeOn(ioScheduler)
                .observeOn(mainThreadScheduler)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        postServiceHandler.startProgressDialog(progressDialog);
                    }
                })
                .subscribe(new Action1<Orders>() {
                    @Override
                    public void call(Orders orders) {
                        postServiceHandler.stopProgressDialog(progressDialog);
                        userContext.setCurrentOrder(orders);
                        reloadOrder();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        postServiceHandler.stopProgressDialog(progressDialog);
                        userFeedback.error(throwable, R.string.error_save_price_lists);
                    }
                });
    }

    /**
     * Builds the row long-press handler for one order snapshot. itemNumber is looked up in
     * getComplexSortedList of that order's items, the same sorting createDataRows uses to lay out
     * rows, so the number must refer to that same ordering or a different item is picked.
     */
    private DefaultTablesFactory.CurrentRowListener createItemLongPressListener(final Orders currentOrder) {
        final String posAndroidIpAddress = posPreferences.getPosAndroidIpAddress().get();
        final String userAuthHeader = posPreferences.getUserAuthHeader().get();
        final Activity activity = this;
        return new DefaultTablesFactory.CurrentRowListener() {
            @Override
            public void execute(Integer itemNumber) {
                logger.info("Order item row number pressed --> " + itemNumber);
                LineItem selectedLineItem = lineItemHelper.getComplexSortedList(currentOrder.getLineItems()).get(itemNumber);
                logger.info("Order lineItem selected --> " + selectedLineItem.getName());
                logger.info("Order lineItem sentToOrder --> " + selectedLineItem.getSendToOrder());
                // The line item decides what its long press does; any order it returns becomes
                // current and is redrawn, which also rebuilds this listener with the new order.
                selectedLineItem.longPressListener(currentOrder, activity, posAndroidIpAddress, userAuthHeader, selectedLineItem, new Predicate<Orders>() {
                    @Override
                    public boolean apply(Orders orders) {
                        userContext.setCurrentOrder(orders);
                        reloadOrder();
                        return false;
                    }
                }, lineItemHelper);
            }
        };
    }

    /**
     * Unsubscribing keeps pending price-list results from reaching a destroyed activity;
     * unregistering pairs with the register call in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (priceListFetchSubscrtiption != null) {
            priceListFetchSubscrtiption.unsubscribe();
        }
        if (priceListSaveSubscrtiption != null) {
            priceListSaveSubscrtiption.unsubscribe();
        }
        eventBus.unregister(this);
    }

    @Subscribe
    public void onTabChangedEvent(TabChangedEvent tabChangedEvent) {
        // Several tabs share the bus, so only an event for this activity's own tab redraws the
        // order and hides the keyboard.
        if (tabChangedEvent.getCurrentTab().equals(currentTabName)) {
            reloadOrder();
            RoboCustomActivity.hideKeyboard(this, this.getCurrentFocus());
        }
    }

    @Subscribe
    public void payment(PaycardReadEvent paycardReadEvent) {
        // Card reads are routed by tag: only reads tagged orderNewActivity, the tag this activity
        // passes to payment, start a paycard payment here.
        if(paycardReadEvent.getTabFrom().equals("orderNewActivity")){
            logger.info("Subscribe payment " + paycardReadEvent.getCardId());
            PaycardPayment paycardPayment = paycardReadEvent.getPaycardPayment();
            actionBarMenuHelper.doPaycardPayment(this, posPreferences.getPosAndroidIpAddress().get(), postServiceHandler, printer, paycardReadEvent.getPluginName(), paycardPayment, "orderNewActivity");
        }
    }

    @Subscribe
    public void payment(OrderChangedEvent orderChangedEvent) {
        // Redraws with the order carried by an OrderChangedEvent that is tagged for this activity.
        if(orderChangedEvent.getTabFrom().equals("orderNewActivity")) {
            reloadOrder(orderChangedEvent.getOrder());
        }
    }

    /**
     * Redraws from the order currently held in userContext.
     */
    private void reloadOrder() {
        reloadOrder(userContext.getCurrentOrder());
    }

    private void reloadOrder(Orders orders) {
        // A null order throws NullPointerException with the localized empty-order message, instead
        // of failing later in the view code.
        Preconditions.checkNotNull(orders, localeStringFactory.fetchResource(R.string.error_empty_order));

        List<LineItem> lineItems = orders.getLineItems();
        // Sorts the line items in place by their natural order and stores the list back on the
        // order.
        Collections.sort(lineItems);
        orders.setLineItems(lineItems);

        // The listener is set before createTable because createDataRows rejects a null listener;
        // it is rebuilt on each reload so that long presses see the order being drawn.
        orderNewTable.setItemLongPressListener(createItemLongPressListener(orders));
        orderNewTable.createTable(orders);
        // Storing the order makes it the one that later taps, edits and payments read from
        // userContext.
        userContext.setCurrentOrder(orders);
        orderTotalTextView.setText(Money.getMoneyLabel(Money.hrk(orders.getTotal()), posPreferences.getCurrentCurrency()));
        orderNumberTextView.setText(orders.getIdentifier());
        tableNumberTextView.setText(orders.getTableNumber().getOrderTableNumberFormatted(posPreferences.isChairModeEnabled()));
        numberOfGuestsTextView.setText(orders.getNumberOfGuestsFormatted());
        // A price list without a name shows an empty label instead of null.
        priceListTextView.setText(Optional.fromNullable(orders.getPriceList().getName()).or(""));

    }

    public TableLayout getOrderProductsTable() {
        return orderProductsTable;
    }

    public TextView getOrderTotalTextView() {
        return orderTotalTextView;
    }

    @Override
    public void onBackPressed() {
        // super is not called, so closing is left to finishOrder, which is asked to handle table
        // sharing; the flag then keeps onStop from finishing the order again.
        finishOrder(true);
        orderFinishedFlag = true;
    }

    /**
     * careForTableSharing is true when called from the back button and false when called from
     * onStop.
     */
    private void finishOrder(Boolean careForTableSharing) {
        actionBarMenuHelper.finishOrder(userContext.getCurrentOrder(), posPreferences.getUserAuthHeader().get(),
                posPreferences.getPosAndroidIpAddress().get(), this, postServiceHandler, careForTableSharing);
    }

    @Override
    protected void onStop() {
        // Leaving the screen without paying or pressing back still finishes the order, but without
        // the table-sharing handling.
        if(!orderFinishedFlag){
            finishOrder(false);
        }
        super.onStop();
    }
}
