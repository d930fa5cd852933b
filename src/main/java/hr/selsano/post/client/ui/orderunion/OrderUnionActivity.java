/*
 * Lets a user pick several open orders, watch the running total of the picked ones, and merge them
 * into one order on the server. Orders come from the union listing, optionally narrowed to the
 * table carried by an OrdersJoinedEvent extra, and OrderUnionTableFactory draws them. A row click
 * toggles the order's toUnion flag and its place in unionList; the grey row highlight reads the
 * flag and the total reads the list. After a first pick the table shows only orders that pass
 * filterList for that order's price list and the filter text. The OK button sends unionList once
 * it holds at least two orders, then returns the merged order through the event bus or opens it in
 * OrderTabsActivity.
 */
package hr.selsano.post.client.ui.orderunion;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.inject.Inject;

import hr.taltalix.pos.domain.commons.OrderTable;
import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.OrdersItem;
import hr.taltalix.pos.domain.commons.PriceList;
import hr.taltalix.pos.domain.commons.TableSharing;
import hr.taltalix.pos.domain.commons.builder.DefaultDialogMenuItemBuilder;
import hr.taltalix.pos.domain.commons.value.Money;
import hr.selsano.post.client.R;
import hr.selsano.post.client.RoboCustomActivity;
import hr.selsano.post.client.ui.order.OrderTabsActivity;
import hr.selsano.post.client.ui.order.OrdersJoinedEvent;
import hr.selsano.post.client.ui.orderslist.OrderListActivity;
import hr.selsano.post.client.util.DefaultFilterFactory;
import hr.selsano.post.client.util.DefaultTablesFactory;
import hr.selsano.post.client.util.FieldFilterFactory;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import rx.Subscription;
import rx.android.app.AppObservable;
import rx.functions.Action0;
import rx.functions.Action1;

@ContentView(value = R.layout.order_union_layout)
public class OrderUnionActivity extends RoboCustomActivity {

    @Inject
    public void setOrderUnionTableFactory(OrderUnionTableFactory orderUnionTableFactory) {
        this.orderUnionTableFactory = orderUnionTableFactory;
    }

    @Inject
    public void setFilterFactory(DefaultFilterFactory<OrdersItem> filterFactory) {
        this.filterFactory = filterFactory;
    }

    @Inject
    public void setFieldFilterFactory(FieldFilterFactory<OrdersItem> fieldFilterFactory) {
        this.fieldFilterFactory = fieldFilterFactory;
    }

    @InjectView(R.id.order_union_table)
    private TableLayout orderUnionTableLayout;
    @InjectView(R.id.order_list_filter)
    private TextView filterEditText;
    @InjectView(R.id.order_total)
    private TextView orderTotal;
    @InjectView(R.id.ok_button)
    private Button okButton;

    /**
     * Price list of the last clicked order while a selection exists, and null once unionList
     * empties; it is passed to the field filter whenever the filter text changes.
     */
    private PriceList priceList;

    private OrderUnionTableFactory orderUnionTableFactory;
    private DefaultFilterFactory<OrdersItem> filterFactory;
    private FieldFilterFactory<OrdersItem> fieldFilterFactory;

    /**
     * All orders from the server after table narrowing; every redraw and filter starts from this
     * list, not from what is on screen.
     */
    private List<OrdersItem> unfilteredList = Lists.newArrayList();
    /**
     * Orders picked for merging, in click order; toggleOrderStatus keeps it in step with each
     * item's toUnion flag, and getTotalValue sums it.
     */
    private List<OrdersItem> unionList = Lists.newArrayList();

    private Subscription ordersSubscription;
    private Subscription getOrderSubscription;
    private Subscription fetchTableSharingOrdersSubscription;
    private Subscription unionOrderSubscription;

    private ProgressDialog progressDialog;

    /**
     * Loaded in onStart from the TABLE_NUMBER extra; when present, results go back through
     * eventBus to the caller instead of starting a new activity.
     */
    private OrdersJoinedEvent event;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        eventBus.register(this);
        Optional<String> authorization = posPreferences.getUserAuthHeader();
        // Guava's Optional.get() throws when no auth header is stored, so this screen assumes a
        // logged-in user.
        fetchOrders(authorization.get());
        // Appends the currency code to the total view's existing label; createTable later replaces
        // the whole text with setText.
        orderTotal.append(" " + posPreferences.getCurrentCurrency());
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.event = (OrdersJoinedEvent) intentFactory.loadExtra(getIntent(), "TABLE_NUMBER");
        progressDialog = postServiceHandler.createProgressDialog(this);
        Optional<String> authorization = posPreferences.getUserAuthHeader();
        okButton.setOnClickListener(createUnionClickListener(authorization.get()));
    }

    /**
     * Loads mergeable orders through the four-callback handler. The first action clears the table
     * and gives its layout to the factory, which createTable needs before drawing; success stores
     * and draws the orders; failure empties the table and reports; completion does nothing.
     */
    private void fetchOrders(final String authorization) {
        postServiceHandler.handlePostService(postService.get().listUnions(authorization), this, true, new Action0() {
            @Override
            public void call() {
                orderUnionTableLayout.removeAllViews();
                orderUnionTableFactory.setTableLayout(orderUnionTableLayout);
            }
        }, new Action1<List<OrdersItem>>() {

            @Override
            public void call(List<OrdersItem> items) {
                List<OrdersItem> orders = getTableOrders(items);
                // unfilteredList keeps every fetched order, and setFilterableView must follow
                // because it hands this list to the filter factory.
                unfilteredList.addAll(orders);
                setFilterableView();
                createTable(orders);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                orderUnionTableLayout.removeAllViews();
                userFeedback.error(throwable, R.string.error_fetching_orders);
            }
        }, new Action0() {
            @Override
            public void call() {
            }
        });
    }

    /**
     * Keeps only orders whose getTable() equals the event's table; with no event the server list
     * is returned unchanged. Example: event table 5 and items at tables 5, 7, 5 leave two items.
     */
    private List<OrdersItem> getTableOrders(List<OrdersItem> items) {
        if (event != null) {
            // Collections2.filter returns a live view, so it is copied into an ArrayList that can
            // be stored and indexed by row position.
            return new ArrayList<OrdersItem>(Collections2.filter(items, new Predicate<OrdersItem>() {
                @Override
                public boolean apply(OrdersItem ordersItem) {
                    return ordersItem.getTableNumber().getTable().equals(event.getTableNumber().getTable());
                }
            }));
        }
        return items;
    }

    /**
     * Binds the filter text view to unfilteredList; each time the filter factory calls back with
     * its list, the field filter narrows it again by the current priceList field and the table is
     * redrawn.
     */
    private void setFilterableView() {
        filterFactory.setFilterableView(unfilteredList, filterEditText, new Predicate<List<OrdersItem>>() {
            @Override
            public boolean apply(List<OrdersItem> ordersItems) {
                List<OrdersItem> orders = Lists.newArrayList();
                orders.addAll(fieldFilterFactory.filterList(ordersItems, priceList));
                createTable(orders);
                return true;
            }
        });
    }

    /**
     * Redraws the table from items and refreshes the total. Both listeners are set before
     * createTable because the factory attaches them to each row while building. They capture
     * items, so a row index maps into the list that row was drawn from. The total reads unionList,
     * not items, so picked orders hidden by the text filter still count.
     */
    private void createTable(List<OrdersItem> items) {
        logger.info("Order Union list called");
        this.orderUnionTableFactory.setItemLongPressListener(createItemLongPressListener(items));
        this.orderUnionTableFactory.setItemPressListener(createItemClickListener(items));
        this.orderUnionTableFactory.createTable(items);
        // Example: picked orders of 12.50 and 7.50 give 20.00, formatted by Money with the
        // currency from preferences.
        orderTotal.setText(Money.getMoneyLabel(Money.hrk(getTotalValue()), posPreferences.getCurrentCurrency()));
    }

    /**
     * A long press offers a preview entry and a table-sharing entry for the pressed order; the
     * sharing entry's extra permission flag follows whether the order has a table set.
     */
    private DefaultTablesFactory.CurrentRowListener createItemLongPressListener(final List<OrdersItem> orders) {
        return new DefaultTablesFactory.CurrentRowListener() {
            @Override
            public void execute(Integer currentRow) {
                final OrdersItem currentOrder = orders.get(currentRow);

                DefaultDialogMenuItemBuilder previewBuilder = DefaultDialogMenuItemBuilder
                        .createMenuItem(getPreviewOrderClickListener(currentOrder),
                                localeStringFactory.fetchResource(R.string.context_menu_order_preview));

                DefaultDialogMenuItemBuilder sharingBuilder = DefaultDialogMenuItemBuilder
                        .createMenuItem(getTableSharingOrderClickListener(currentOrder),
                                localeStringFactory.fetchResource(R.string.context_menu_table_sharing), true);
                sharingBuilder.setAdditionalPermissionEnabled(currentOrder.isTableSet());

                final List<DefaultDialogMenuItemBuilder> menuItems = DefaultDialogMenuItemBuilder
                        .createMenuList(previewBuilder, sharingBuilder);
                final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        menuItems.get(which).performClick();
                    }
                };

                // A one-item menu runs its action at once; otherwise a list dialog maps the tapped
                // position back into menuItems.
                if (menuItems.size() == 1) {
                    menuItems.get(0).performClick();
                }
                else {
                    userFeedback.listUnrestrictedDialog(menuItems, clickListener);
                }
            }
        };
    }

    private DefaultDialogMenuItemBuilder.ClickListener getPreviewOrderClickListener(final OrdersItem currentOrder) {
        return new DefaultDialogMenuItemBuilder.ClickListener() {
            @Override
            public void execute() {
                getOrderItemPreview(currentOrder);
            }
        };
    }

    private DefaultDialogMenuItemBuilder.ClickListener getTableSharingOrderClickListener(final OrdersItem currentOrder) {
        return new DefaultDialogMenuItemBuilder.ClickListener() {
            @Override
            public void execute() {
                fetchTableSharingOrders(currentOrder.getTableNumber());
            }
        };
    }

    /**
     * Fetches the full order by id and starts OrderActivity with it under the ORDER extra; the
     * start and completion actions are empty.
     */
    private void getOrderItemPreview(OrdersItem item) {
        Optional<String> authorization = posPreferences.getUserAuthHeader();
        postServiceHandler.handlePostService(postService.get().getOrder(authorization.get(), item.getId()), this, true, new Action0() {
            @Override
            public void call() {
            }
        }, new Action1<Orders>() {
            @Override
            public void call(Orders order) {
                Intent intent = intentFactory.createIntentParametrized(OrderActivity.class, "ORDER", order);
                intentFactory.startActivityFromIntent(intent);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                userFeedback.error(throwable, R.string.error_creating_order);
            }
        }, new Action0() {
            @Override
            public void call() {
            }
        });
    }

    /**
     * Loads the orders sharing the given table and shows them in a dialog. currentActivity is kept
     * because inside the callbacks "this" is the anonymous class.
     */
    private void fetchTableSharingOrders(final OrderTable tableNumber) {
        Optional<String> authorization = posPreferences.getUserAuthHeader();
        final Activity currentActivity = this;
        postServiceHandler.handlePostService(postService.get().getTableOrders(authorization.get(), tableNumber.getTable()), this, true, new Action0() {
            @Override
            public void call() {

            }
        }, new Action1<List<TableSharing>>() {
            @Override
            public void call(List<TableSharing> tableSharings) {
                userFeedback.showTableSharingOrdersDialog(currentActivity, tableNumber, tableSharings, posPreferences.isChairModeEnabled());
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                userFeedback.error(throwable, R.string.table_sharing_orders_failure);
            }
        }, new Action0() {
            @Override
            public void call() {

            }
        });
    }

    /**
     * Toggles the clicked order in the union, then redraws. With an empty union the full list
     * returns and both priceList and the filter text are cleared. Otherwise only orders matching
     * the clicked order's price list and the filter text are shown, and that price list is kept
     * for later text filtering. Example: picking a price list A order hides B orders, and
     * unpicking the last pick shows them again.
     */
    private DefaultTablesFactory.CurrentRowListener createItemClickListener(final List<OrdersItem> orders) {
        return new DefaultTablesFactory.CurrentRowListener() {
            @Override
            public void execute(Integer currentRow) {
                OrdersItem item = orders.get(currentRow);
                toggleOrderStatus(item);
                List<OrdersItem> currentOrders = orderUnionTableFactory.filterList(item.getPriceList(), unfilteredList, filterEditText);
                if (unionList.isEmpty()) {
                    createTable(unfilteredList);
                    priceList = null;
                    filterEditText.setText("");
                }
                else {
                    createTable(currentOrders);
                    priceList = item.getPriceList();
                }
            }
        };
    }

    /**
     * Sums getTotal of every picked order, starting from zero, so an empty union gives 0.
     */
    private BigDecimal getTotalValue() {
        BigDecimal total = BigDecimal.ZERO;
        for (OrdersItem item : this.unionList) {
            total = total.add(item.getTotal());
        }
        return total;
    }

    /**
     * The pick stands even when the order is on a shared table; the toast only warns.
     */
    private void addToUnion(final OrdersItem item) {
        this.unionList.add(item);
        if (item.getSharedTable()) {
            userFeedback.shortToast(localeStringFactory.fetchResource(R.string.table_sharing_orders_exists));
        }
    }

    private void removeFromUnion(final OrdersItem item) {
        // List.remove(Object) drops the first element equal to item, so OrdersItem equality
        // decides which entry goes.
        this.unionList.remove(item);
    }

    /**
     * The toUnion flag decides the branch: a set flag means remove and clear, otherwise add and
     * set. Flag and list must agree because the table factory greys rows by the flag while the
     * total reads the list.
     */
    private void toggleOrderStatus(OrdersItem item) {
        if (item.getToUnion()) {
            removeFromUnion(item);
            item.setToUnion(false);
        }
        else {
            addToUnion(item);
            item.setToUnion(true);
        }
    }

    /**
     * Builds the OK handler. With two or more picked orders it asks for confirmation and, on yes,
     * sends unionList to createNewUnion on the io scheduler, with results on the main thread and
     * bound to this activity. Fewer than two shows an error. The progress dialog starts on
     * subscribe and is stopped on both success and failure.
     */
    private View.OnClickListener createUnionClickListener(final String authorization) {
        final String message = localeStringFactory.fetchResource(R.string.order_union_confirmation);
        final String unionSuccessMessage = localeStringFactory.fetchResource(R.string.union_success);
        final Activity activity = this;
        return new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (unionList.size() > 1) {
                    userFeedback.dialog(message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            unionOrderSubscription = AppObservable.bindActivity(activity, postService.get().createNewUnion(authorization, unionList))
                                    .subscribeOn(ioScheduler).observeOn(mainThreadScheduler)
                                    .doOnSubscribe(new Action0() {
                                        @Override
                                        public void call() {
                                            postServiceHandler.startProgressDialog(progressDialog);
                                        }
                                    })
                                    .subscribe(new Action1<Orders>() {
                                        @Override
                                        public void call(Orders order) {
                                            postServiceHandler.stopProgressDialog(progressDialog);
                                            userFeedback.shortToast(unionSuccessMessage);
                                            // Opened for a table: the merged order rides back on
                                            // the same event and the screen closes. Otherwise the
                                            // stack is cleared down to OrderListActivity before
                                            // OrderTabsActivity starts on its order tab, so going
                                            // back from the merged order lands on the order list.
                                            if (Optional.fromNullable(event).isPresent()) {
                                                event.setOrder(order);
                                                eventBus.post(event);
                                                finish();
                                            }
                                            else {
                                                Intent intent = intentFactory.createIntentParametrized(OrderTabsActivity.class, "ORDER", order,
                                                        "TAB", OrderTabsActivity.ORDER_TAB_INDEX);
                                                intentFactory.goToActivityClearActivityStack(OrderListActivity.class);
                                                intentFactory.startActivityFromIntent(intent);
                                            }
                                        }
                                    }, new Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable throwable) {
                                            postServiceHandler.stopProgressDialog(progressDialog);
                                            userFeedback.error(throwable, R.string.union_failure);
                                        }
                                    });
                        }
                    });
                }
                else {
                    String errorMessage = localeStringFactory.fetchResource(R.string.union_items_not_selected);
                    userFeedback.error(errorMessage);
                }

            }
        };
    }

    @Override
    public void onBackPressed() {
        // Even without a merge, the caller receives the event carrying the user's current order.
        if (Optional.fromNullable(event).isPresent()) {
            event.setOrder(userContext.getCurrentOrder());
            eventBus.post(event);
        }
        super.onBackPressed();
    }
}
