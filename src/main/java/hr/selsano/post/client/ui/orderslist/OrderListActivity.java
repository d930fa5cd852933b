/*
 * Shows the open orders in a table and lets the user create a new order, open one, or act on one
 * from a long-press menu (cancel, split, change waiter, table sharing, prepayment print). onStart
 * fetches the list from the post service on the IO scheduler and delivers it on the main thread.
 * It then builds the table through OrdersTableFactory and ties the filter text view to the
 * unfiltered list, so typing rebuilds the table from a filtered subset. Row and menu actions each
 * make one server call behind the shared progress dialog. Cancelling an order or changing its
 * waiter calls onStart again to reload the list, and onDestroy unsubscribes the stored get-order,
 * cancel and list subscriptions.
 */
package hr.selsano.post.client.ui.orderslist;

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

import com.google.common.base.Predicate;

import hr.taltalix.pos.domain.commons.Message;
import hr.taltalix.pos.domain.commons.NewOrderParameters;
import hr.taltalix.pos.domain.commons.OrderTable;
import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.OrdersItem;
import hr.taltalix.pos.domain.commons.Remark;
import hr.taltalix.pos.domain.commons.TableSharing;
import hr.taltalix.pos.domain.commons.WaiterPassword;
import hr.taltalix.pos.domain.commons.builder.DefaultDialogMenuItemBuilder;
import hr.selsano.post.client.R;
import hr.selsano.post.client.RoboCustomActivity;
import hr.selsano.post.client.ui.order.OrderTabsActivity;
import hr.selsano.post.client.ui.orderslist.orderSplit.OrderSeparationActivity;
import hr.selsano.post.client.ui.workingscreen.WorkingScreenActivity;
import hr.selsano.post.client.util.ActionBarMenuList.ActionBarMenuHelper;
import hr.selsano.post.client.util.DefaultFilterFactory;
import hr.selsano.post.client.util.DefaultTablesFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import rx.Subscription;
import rx.android.app.AppObservable;
import rx.functions.Action0;
import rx.functions.Action1;

@ContentView(R.layout.orders_list_layout)
public class OrderListActivity extends RoboCustomActivity {

    @InjectView(R.id.new_order_button)
    private Button newOrderButton;

    @InjectView(R.id.orders_table)
    private TableLayout ordersTableLayout;

    @InjectView(R.id.order_list_filter)
    private TextView filterTextView;

    /**
     * Every order from the latest list fetch. doOnSubscribe in fetchOrders replaces it with an
     * empty list before each request, and the filter always works from it, so clearing the filter
     * brings back the full list rather than the last filtered subset.
     */
    private List<OrdersItem> unfilteredOrdersList;

    /**
     * Created anew in each onStart and shared by every request in this activity, so all start and
     * stop calls act on the same dialog.
     */
    private ProgressDialog progressDialog;

    /**
     * Fetch-list subscription. onDestroy unsubscribes it if it was started.
     */
    private Subscription ordersSubscription;
    private Subscription cancelOrderSubscription;
    private Subscription fetchTableSharingOrdersSubscription;
    /**
     * Written by both editOrder and splitOrder, so it holds whichever of the two requests was
     * started last.
     */
    private Subscription getOrderSubscription;
    private Subscription printPrepaymentSubscription;

    /**
     * Builds the rows into ordersTableLayout. createTable gives it new press listeners before each
     * build, so row positions always index the list that was just drawn.
     */
    private OrdersTableFactory ordersTableFactory;

    private DefaultFilterFactory<OrdersItem> filterFactory;

    /**
     * Injected parameter object handed to the new-order dialog, which fills it in before
     * createNewOrder receives it.
     */
    private NewOrderParameters newOrderParameters;
    private ActionBarMenuHelper actionBarMenuHelper;

    @Inject
    public void setOrdersTableFactory(OrdersTableFactory ordersTableFactory) {
        this.ordersTableFactory = ordersTableFactory;
    }

    @Inject
    public void setFilterFactory(DefaultFilterFactory<OrdersItem> filterFactory) {
        this.filterFactory = filterFactory;
    }

    @Inject
    public void setNewOrderParameters(NewOrderParameters newOrderParameters) {
        this.newOrderParameters = newOrderParameters;
    }

    @Inject
    public void setActionBarMenuHelper(ActionBarMenuHelper actionBarMenuHelper) {
        this.actionBarMenuHelper = actionBarMenuHelper;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the order list is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Registers this activity with the event bus so its handler methods can receive posted
        // events.
        eventBus.register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The auth header is read once per onStart and captured by the fetch and the new-order
        // listener, so a header changed later is only seen after the next onStart.
        final String authorizationHeader = posPreferences.getUserAuthHeader().get();
        progressDialog = postServiceHandler.createProgressDialog(this);
        // Starts the asynchronous list load. The table is filled later, on the main thread, when
        // the result arrives.
        fetchOrders(authorizationHeader);

        filterTextView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                // A long press clears the filter text and opens the keyboard, and the filter
                // factory rebuilds the table from the cleared text. Returning false leaves the
                // long click unconsumed, so the view's default long-click handling still runs.
                filterTextView.setText("");
                showKeyboard(OrderListActivity.this.getWindow()
                        .getContext(), filterTextView);
                return false;
            }
        });

        // Listeners are set again on every onStart, which also runs after a waiter change or
        // cancellation. Each call replaces the previous listener, so none pile up.
        newOrderButton.setOnClickListener(createNewOrderListener(authorizationHeader));
    }

    /**
     * Loads all orders for the current user and rebuilds the table. bindActivity ties delivery to
     * this activity's lifecycle, subscribeOn moves the request to the IO scheduler and observeOn
     * brings results back to the main thread so views can be touched.
     */
    private void fetchOrders(String authorizationHeader) {
        ordersSubscription = AppObservable
                .bindActivity(this,
                        postService.get()
                                .listOrders(authorizationHeader))
                .subscribeOn(ioScheduler)
                .observeOn(mainThreadScheduler)
                .defaultIfEmpty(Collections.emptyList())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        postServiceHandler.startProgressDialog(progressDialog);
                        // Resets the table and the unfiltered list before the request starts, so a
                        // reload never shows old and new orders together.
                        ordersTableLayout.removeAllViews();
                        ordersTableFactory.setTableLayout(ordersTableLayout);
                        unfilteredOrdersList = new ArrayList<>();
                    }
                }).subscribe(new Action1<List<OrdersItem>>() {
                    @Override
                    public void call(List<OrdersItem> orders) {
                        postServiceHandler.stopProgressDialog(progressDialog);
                        // The unfiltered list is filled before createTable, because createTable
                        // passes it to the filter factory.
                        unfilteredOrdersList.addAll(orders);
                        createTable(orders);
                    }

                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        postServiceHandler.stopProgressDialog(progressDialog);
                        // On failure the table stays empty, since its rows were removed in
                        // doOnSubscribe, and an error message is shown.
                        ordersTableLayout.removeAllViews();
                        userFeedback.error(error, R.string
                                .error_fetching_orders);
                    }
                });
    }

    /**
     * Opens the new-order parameters dialog when the button is pressed. The dialog calls back with
     * the chosen parameters, which go to createNewOrder together with the header captured in
     * onStart.
     */
    private View.OnClickListener createNewOrderListener(final String authorizationHeader) {
        final Activity activity = this;
        return view -> actionBarMenuHelper.createOrderParamsDialog(newOrderParameters, activity, authorizationHeader, postServiceHandler, newOrderParams -> createNewOrder(authorizationHeader, newOrderParams));
    }

    /**
     * Creates an order on the server and opens it on the product grid tab. The return value is
     * always false and is only the dialog callback's answer. This request is not bound to the
     * activity and not stored, so onDestroy cannot unsubscribe it.
     */
    private boolean createNewOrder(String authorizationHeader, NewOrderParameters newOrderParams) {
        postService.get().createNewOrder(authorizationHeader, newOrderParams)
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
                    public void call(Orders order) {
                        postServiceHandler.stopProgressDialog(progressDialog);
                        Intent intent = intentFactory.createIntentParametrized(OrderTabsActivity.class, "ORDER",
                                order, "TAB", OrderTabsActivity.PRODUCT_GRID_TAB_INDEX);
                        // Clears the back stack down to this list before starting the order
                        // screen, so going back from the new order returns to a fresh order list.
                        intentFactory.goToActivityClearActivityStack(OrderListActivity.class);
                        intentFactory.startActivityFromIntent(intent);


                    }}, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable error) {
                            postServiceHandler.stopProgressDialog(progressDialog);
                            userFeedback.error(error, R.string.error_creating_order);
                        }
                }
                );
        return false;
    }

    /**
     * Draws the given orders and wires both row listeners to that same list. A filtered rebuild
     * therefore maps a tapped position to the filtered order, not to the one at that position in
     * the full list. For example, with three orders and a filter matching only the third, position
     * 0 resolves to that third order.
     */
    private void createTable(final List<OrdersItem> orders) {
        logger.info("List orders called");

        this.ordersTableFactory.setItemLongPressListener(createItemLongPressListener(orders));
        this.ordersTableFactory.setItemPressListener(createItemClickListener(orders));
        this.ordersTableFactory.createTable(orders);
        // The filter always receives the full unfiltered list. Its callback calls createTable
        // again with the filtered result, which registers the filter view once more for each
        // rebuild.
        filterFactory.setFilterableView(this.unfilteredOrdersList, filterTextView, new Predicate<List<OrdersItem>>() {
            @Override
            public boolean apply(List<OrdersItem> filteredOrders) {
                createTable(filteredOrders);
                return false;
            }
        });

    }

    /**
     * Builds the long-press context menu for the order at the pressed position. Each menu item
     * gets its click action and localized label, and all but "edit" also get an extra permission
     * flag taken from preferences, the current cashier's permissions or the order itself.
     */
    private DefaultTablesFactory.CurrentRowListener createItemLongPressListener(final List<OrdersItem> orders) {
        return new DefaultTablesFactory.CurrentRowListener() {
            @Override
            public void execute(Integer position) {
                final OrdersItem currentOrder = orders.get(position);

                DefaultDialogMenuItemBuilder editOrderItem = DefaultDialogMenuItemBuilder.createMenuItem(getEditOrderClickListener(currentOrder), localeStringFactory.fetchResource(R.string.context_menu_edit_order));

                DefaultDialogMenuItemBuilder removeOrderItem = DefaultDialogMenuItemBuilder.createMenuItem(getRemoveOrderClickListener(currentOrder), localeStringFactory.fetchResource(R.string.context_menu_remove_order), true);
                // Cancelling depends on the cashier's order-storno permission.
                removeOrderItem.setAdditionalPermissionEnabled(userContext.getCurrentCashier().getPermissions().getOrderStornoEnabled());

                DefaultDialogMenuItemBuilder changeWaiterItem = DefaultDialogMenuItemBuilder.createMenuItem(getChangeWaiterClickListener(currentOrder), localeStringFactory.fetchResource(R.string.context_menu_change_waiter), true);
                // Change waiter and split order both take their flag from the
                // orders-restricted-mode preference.
                changeWaiterItem.setAdditionalPermissionEnabled(posPreferences.isOrdersRestrictedModeOn());

                DefaultDialogMenuItemBuilder printPrepaymentItem = DefaultDialogMenuItemBuilder.createMenuItem(getPrintPrepaymentClickListener(currentOrder), localeStringFactory.fetchResource(R.string.context_menu_prepayment_print), true);
                // Prepayment printing needs both the store preference and the cashier's
                // permission.
                printPrepaymentItem.setAdditionalPermissionEnabled(posPreferences.isPrintPrepaymentAllowed() && userContext.getCurrentCashier().getPermissions().getPrepaymentPrintEnabled());

                DefaultDialogMenuItemBuilder splitOrderItem = DefaultDialogMenuItemBuilder.createMenuItem(getOrderSeparationClickListener(currentOrder), localeStringFactory.fetchResource(R.string.context_menu_split_order), true);
                splitOrderItem.setAdditionalPermissionEnabled(posPreferences.isOrdersRestrictedModeOn());

                DefaultDialogMenuItemBuilder tableSharingItem = DefaultDialogMenuItemBuilder.createMenuItem(getTableSharingOrdersClickListener(currentOrder), localeStringFactory.fetchResource(R.string.context_menu_table_sharing), true);
                // Table sharing depends only on whether the order has a table set, because
                // fetchTableSharingOrders reads that table.
                tableSharingItem.setAdditionalPermissionEnabled(currentOrder.isTableSet());

                // The order of this list matters: the dialog's which index is used directly as a
                // list index below.
                List<DefaultDialogMenuItemBuilder> menuItems = DefaultDialogMenuItemBuilder.createMenuList(
                        editOrderItem,
                        removeOrderItem,
                        splitOrderItem,
                        changeWaiterItem,
                        tableSharingItem,
                        printPrepaymentItem
                );

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which selects the item at the same position in menuItems. For example,
                        // which = 2 runs splitOrderItem, the third item in the list.
                        menuItems.get(which).performClick();
                    }
                };

                userFeedback.listUnrestrictedDialog(menuItems, dialogClickListener);
            }
        };
    }

    /**
     * The factory methods below each bind one menu action to the order that was pressed, so the
     * action still targets that order even if the table is rebuilt before the user picks an item.
     */
    private DefaultDialogMenuItemBuilder.ClickListener getEditOrderClickListener(final OrdersItem currentOrder) {
        return new DefaultDialogMenuItemBuilder.ClickListener() {
            @Override
            public void execute() {
                editOrder(currentOrder);
            }
        };
    }

    private DefaultDialogMenuItemBuilder.ClickListener getRemoveOrderClickListener(final OrdersItem currentOrder) {
        return new DefaultDialogMenuItemBuilder.ClickListener() {
            @Override
            public void execute() {
                removeOrder(currentOrder);
            }
        };
    }

    private DefaultDialogMenuItemBuilder.ClickListener getOrderSeparationClickListener(final OrdersItem currentOrder) {
        return new DefaultDialogMenuItemBuilder.ClickListener() {
            @Override
            public void execute() {
                splitOrder(currentOrder);
            }
        };
    }

    private DefaultDialogMenuItemBuilder.ClickListener getChangeWaiterClickListener(final OrdersItem currentOrder) {
        return new DefaultDialogMenuItemBuilder.ClickListener() {
            @Override
            public void execute() {
                changeWaiter(currentOrder);
            }
        };
    }

    private DefaultDialogMenuItemBuilder.ClickListener getPrintPrepaymentClickListener(final OrdersItem currentOrder) {
        return new DefaultDialogMenuItemBuilder.ClickListener() {
            @Override
            public void execute() {
                // Only the order id is passed on, because the prepayment request needs nothing
                // else from the list item.
                printPrepayment(currentOrder.getId());
            }
        };
    }

    /**
     * A plain tap on a row opens that order directly, with no menu.
     */
    private DefaultTablesFactory.CurrentRowListener createItemClickListener(final List<OrdersItem> orders) {
        return new DefaultTablesFactory.CurrentRowListener() {
            @Override
            public void execute(Integer position) {
                final OrdersItem currentOrder = orders.get(position);
                editOrder(currentOrder);
            }
        };
    }

    private DefaultDialogMenuItemBuilder.ClickListener getTableSharingOrdersClickListener(final OrdersItem currentOrder) {
        return new DefaultDialogMenuItemBuilder.ClickListener() {
            @Override
            public void execute() {
                // getTableNumber returns an OrderTable, and fetchTableSharingOrders reads its
                // table value for the request.
                fetchTableSharingOrders(currentOrder.getTableNumber());
            }
        };
    }

    /**
     * Loads every order that shares the given table and shows them in a dialog. The chair-mode
     * preference is read when the result arrives and passed to the dialog.
     */
    private void fetchTableSharingOrders(final OrderTable tableNumber) {
        final String authorizationHeader = posPreferences.getUserAuthHeader().get();
        final Activity currentActivity = this;
        fetchTableSharingOrdersSubscription = AppObservable
                .bindActivity(this,
                        postService.get().getTableOrders(authorizationHeader,
                                tableNumber.getTable()))
                .subscribeOn(ioScheduler)
                .observeOn(mainThreadScheduler)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        postServiceHandler.startProgressDialog(progressDialog);
                    }
                })
                .subscribe(
                        new Action1<List<TableSharing>>() {
                            @Override
                            public void call(List<TableSharing> tableOrders) {
                                postServiceHandler.stopProgressDialog(progressDialog);
                                userFeedback.showTableSharingOrdersDialog(currentActivity, tableNumber, tableOrders, posPreferences.isChairModeEnabled());
                            }
                         }
                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable error) {
                                postServiceHandler.stopProgressDialog(progressDialog);
                                userFeedback.error(error, R.string.table_sharing_orders_failure);
                            }
                        }
                );
    }

    /**
     * The list item holds only a summary, so the full order is fetched by id before the order tabs
     * screen opens on the order tab. Unlike createNewOrder, the back stack is left as it is.
     */
    private void editOrder(OrdersItem item) {
        final String authorizationHeader = posPreferences.getUserAuthHeader().get();
        getOrderSubscription = AppObservable
                .bindActivity(this,
                        postService.get().getOrder(authorizationHeader,
                                item.getId()))
                .subscribeOn(ioScheduler)
                .observeOn(mainThreadScheduler)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        postServiceHandler.startProgressDialog(progressDialog);
                    }
                })
                .subscribe(
                        new Action1<Orders>() {
                            @Override
                            public void call(Orders order) {
                                postServiceHandler.stopProgressDialog(progressDialog);
                                Intent intent = intentFactory.createIntentParametrized(OrderTabsActivity.class, "ORDER",
                                        order, "TAB", OrderTabsActivity.ORDER_TAB_INDEX);
                                intentFactory.startActivityFromIntent(intent);
                            }
                        }
                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable error) {
                                postServiceHandler.stopProgressDialog(progressDialog);
                                // The error is logged before the user sees it, and the message
                                // shown is the create-order error string.
                                logger.error(error.getLocalizedMessage());
                                userFeedback.error(error, R.string.error_creating_order);
                            }
                        }
                );
    }

    /**
     * Asks for a password first. Only after it is entered does the change-waiter request run with
     * that password wrapped in a WaiterPassword, so the server decides whose order it becomes.
     */
    private void changeWaiter(final OrdersItem currentOrder) {
        final Activity currentActivity = this;

        userFeedback.showEnterPasswordDialog(false, R.string.password_dialog_title, R.string.password_dialog_message, "", new Predicate<String>() {
            @Override
            public boolean apply(String password) {
                // The header is read when the password is confirmed, not when the menu was opened.
                final String authorizationHeader = posPreferences.getUserAuthHeader().get();

                AppObservable
                        .bindActivity(currentActivity,
                                postService.get().changeWaiter(authorizationHeader,
                                        currentOrder.getId(), WaiterPassword.createPassword(password)))
                        .subscribeOn(ioScheduler)
                        .observeOn(mainThreadScheduler)
                        .doOnSubscribe(new Action0() {
                            @Override
                            public void call() {
                                postServiceHandler.startProgressDialog(progressDialog);
                            }
                        })
                        .subscribe(new Action1<Message>() {
                                       @Override
                                       public void call(Message message) {
                                           postServiceHandler.stopProgressDialog(progressDialog);
                                           // Shows the server's own message, then reruns onStart
                                           // to reload the list so the order shows its new state.
                                           userFeedback.shortToast(message.getContent());
                                           onStart();
                                       }
                                   }
                                , new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable error) {
                                        postServiceHandler.stopProgressDialog(progressDialog);
                                        userFeedback.error(error, R.string.error_change_waiter);
                                    }
                                }
                        );
                // The return value is only the predicate's answer to the dialog and does not
                // depend on the request.
                return false;
            }
        });
    }

    /**
     * Fetches the full order because the separation screen needs its line items.
     */
    private void splitOrder(final OrdersItem currentOrder) {
        final String authorizationHeader = posPreferences.getUserAuthHeader().get();
        getOrderSubscription = AppObservable
                .bindActivity(this,
                        postService.get().getOrder(authorizationHeader,
                                currentOrder.getId()))
                .subscribeOn(ioScheduler)
                .observeOn(mainThreadScheduler)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        postServiceHandler.startProgressDialog(progressDialog);
                    }
                })
                .subscribe(
                        new Action1<Orders>() {
                            @Override
                            public void call(Orders orders) {
                                postServiceHandler.stopProgressDialog(progressDialog);

                                // An order with no line items cannot be split, so an error is
                                // shown and no screen is opened.
                                if (!orders.hasLineItems()) {
                                    userFeedback.error(R.string.error_empty_order);
                                    return;
                                }
                                Intent intent = intentFactory.createIntentParametrized(OrderSeparationActivity.class, "ORDER", orders);
                                intentFactory.startActivityFromIntent(intent);
                            }
                        }
                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable error) {
                                postServiceHandler.stopProgressDialog(progressDialog);
                                // The error text comes from the throwable where available, with
                                // the create-order string as the fallback resource.
                                String message = getThrowableMessage(error, R.string.error_creating_order);
                                userFeedback.error(message);
                            }
                        }
                );
    }

    /**
     * Asks for confirmation before cancelling. The strings, address and header are read when the
     * menu item is chosen and passed to doRemoveOrder once the user confirms.
     */
    private void removeOrder(final OrdersItem currentOrder) {
        final String confirmationMessage = localeStringFactory.fetchResource(R.string.order_cancel_confirmation);
        final String cancelSuccessMessage = localeStringFactory.fetchResource(R.string.order_cancel_success);
        final String httpAddress = posPreferences.getPosAndroidIpAddress().get();
        final String authorizationHeader = posPreferences.getUserAuthHeader().get();
        final Activity currentActivity = this;
        userFeedback.dialog(confirmationMessage, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doRemoveOrder(httpAddress, currentActivity, authorizationHeader, currentOrder, cancelSuccessMessage);
                    }
                }
        );
    }

    /**
     * Gets a remark through checkForRequiredParameters, then sends the cancel request with that
     * remark. On success it shows the prepared success message and reruns onStart to reload the
     * list without the order.
     */
    private void doRemoveOrder(final String httpAddress, final Activity currentActivity, final String authorizationHeader, final OrdersItem currentOrder, final String cancelSuccessMessage) {
        checkForRequiredParameters(httpAddress, currentActivity, authorizationHeader, new Predicate<Remark>() {
            @Override
            public boolean apply(Remark remark) {
                // This re-reads the header when the remark is ready and shadows the parameter of
                // the same name, so the request uses the value current at that moment.
                final String authorizationHeader = posPreferences.getUserAuthHeader().get();
                cancelOrderSubscription = AppObservable
                        .bindActivity(currentActivity,
                                postService.get().cancelOrder(authorizationHeader,
                                        currentOrder.getId(), remark))
                        .subscribeOn(ioScheduler)
                        .observeOn(mainThreadScheduler)
                        .doOnSubscribe(new Action0() {
                            @Override
                            public void call() {
                                postServiceHandler.startProgressDialog(progressDialog);
                            }
                        })
                        .subscribe(new Action1<Message>() {
                                       @Override
                                       public void call(Message message) {
                                           postServiceHandler.stopProgressDialog(progressDialog);
                                           userFeedback.shortToast(cancelSuccessMessage);
                                           onStart();
                                       }
                                   }
                                , new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable error) {
                                        postServiceHandler.stopProgressDialog(progressDialog);
                                        userFeedback.error(error, R.string.order_cancel_failure);
                                    }
                                }
                        );
                // The false return is only the predicate's answer and does not report whether the
                // cancellation worked.
                return false;
            }
        });
    }

    /**
     * Runs the predicate with a real or a placeholder remark. When a remark is mandatory, the
     * helper collects one and passes it to the predicate. Otherwise the predicate runs at once
     * with Remark.DUMMY_REMARK(), so the cancel request starts right after confirmation.
     */
    private void checkForRequiredParameters(String httpAddress, Activity currentActivity, String authorizationHeader, Predicate<Remark> predicate) {
        if (posPreferences.isRemarkOnRemoveOrderMandatory()) {
            actionBarMenuHelper.getOrderRemark(httpAddress, currentActivity, postServiceHandler, authorizationHeader, predicate);
        } else predicate.apply(Remark.DUMMY_REMARK());

    }

    /**
     * After confirmation, requests prepayment data for the order and sends the returned message to
     * the printer. handlePostService runs the request, and its two empty Action0 callbacks mean
     * nothing extra happens at those points.
     */
    private void printPrepayment(final Long orderId) {
        final String confirmationMessage = localeStringFactory.fetchResource(R.string.prepayment_print_confirmation);
        final Activity currentActivity = this;
        userFeedback.dialog(confirmationMessage, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String authHeader = posPreferences.getUserAuthHeader().get();
                        postServiceHandler.handlePostService(postService.get().orderPrepayment(authHeader, orderId),
                                currentActivity,
                                true,
                                new Action0() {
                                    @Override
                                    public void call() {
                                    }},
                                new Action1<Message>() {
                            @Override
                            public void call(Message message) {
                                // Print failures are marked as ignorable on the message before
                                // printing, and the print callback's result is not used.
                                message.setIgnorePrintFailures(true);
                                actionBarMenuHelper.print(message, printer, new Predicate<Boolean>() {
                                    @Override
                                    public boolean apply(Boolean printResponse) {
                                        return false;
                                    }
                                }, currentActivity);
                            }
                        },
                                new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable error) {
                                        // The error path stops the shared progress dialog itself
                                        // before reporting the HTTP service error.
                                        postServiceHandler.stopProgressDialog(progressDialog);
                                        userFeedback.error(error, R.string.error_http_service);
                                    }
                                },
                                new Action0() {
                                    public void call(){}

                                });
                    }
                }
        );
    }

    /**
     * Gives access to the injected table layout that holds the order rows.
     */
    public TableLayout getOrdersTableLayout() {
        return ordersTableLayout;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, clears the stack down to the working screen so back
        // always leads there.
        intentFactory.goToActivityClearActivityStack(WorkingScreenActivity.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ordersSubscription != null) {
            ordersSubscription.unsubscribe();
        }
        if (cancelOrderSubscription != null) {
            cancelOrderSubscription.unsubscribe();
        }
        if (getOrderSubscription != null) {
            getOrderSubscription.unsubscribe();
        }
    }

}
