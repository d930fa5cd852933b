/*
 * Shows the guest orders fetched from the post service in a filterable table and turns a chosen
 * guest order into a real order. onCreate needs a stored auth header: without one it sends the
 * user to login, and with one fetchOrders loads the list. On success the list is stored in
 * unfilteredList and createTable draws the rows, sets the row-press listener and attaches the
 * filter text view, so each filter pass redraws through createTable again. A row press leads
 * through a confirmation dialog and a create-order parameters dialog to postGuestOrder. When the
 * server answers with the price-difference warning, the user can resend with the override flag;
 * any other HTTP error shows a message and reloads the list.
 */
package hr.selsano.post.client.ui.guestsorder;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Lists;
import com.google.inject.Inject;

import hr.taltalix.pos.domain.commons.GuestOrder;
import hr.taltalix.pos.domain.commons.Message;
import hr.taltalix.pos.domain.commons.OrderTable;
import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.OrdersItem;
import hr.taltalix.pos.domain.commons.Table;
import hr.taltalix.pos.domain.commons.builder.DefaultDialogMenuItemBuilder;
import hr.selsano.post.client.R;
import hr.selsano.post.client.RoboCustomActivity;
import hr.selsano.post.client.ui.login.LoginActivity;
import hr.selsano.post.client.ui.order.OrderTabsActivity;
import hr.selsano.post.client.ui.orderslist.OrderListActivity;
import hr.selsano.post.client.ui.orderunion.OrderActivity;
import hr.selsano.post.client.ui.workingscreen.WorkingScreenActivity;
import hr.selsano.post.client.util.DefaultFilterFactory;
import hr.selsano.post.client.util.DefaultTablesFactory;
import hr.selsano.post.client.util.retrofitErrors.HttpError;

import java.util.Collections;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import rx.functions.Action0;
import rx.functions.Action1;

@ContentView(R.layout.guest_order_layout)
public class GuestOrdersActivity extends RoboCustomActivity {
    private GuestOrderTableFactory guestOrderTableFactory;
    private DefaultFilterFactory<GuestOrder> filterFactory;
    /**
     * Compared with the identifier of the server Message in handleHttpError to tell the
     * price-difference warning apart from every other HTTP error.
     */
    private final int PRICE_DIFF_WARNING_CODE = 409;

    @InjectView(R.id.order_union_table)
    private TableLayout guestOrderTableLayout;

    @InjectView(R.id.order_list_filter)
    private TextView filterEditText;

    /**
     * Refilled in place by each successful fetch and handed to the filter factory as the full
     * source that the filter text narrows down.
     */
    private List<GuestOrder> unfilteredList = Lists.newArrayList();
    private List<OrdersItem> unionList = Lists.newArrayList();

    /**
     * Created in onStart. postGuestOrder starts it when it subscribes and stops it in each of its
     * terminal callbacks.
     */
    private ProgressDialog progressDialog;

    @Inject
    public void setGuestOrderTableFactory(GuestOrderTableFactory guestOrderTableFactory) {
        this.guestOrderTableFactory = guestOrderTableFactory;
    }

    @Inject
    public void setFilterFactory(DefaultFilterFactory<GuestOrder> filterFactory) {
        this.filterFactory = filterFactory;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display awake while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // No service call can be authorised without a stored header, so the user goes to login
        // with the back stack cleared and nothing is fetched.
        Optional<String> userAuthHeader = posPreferences.getUserAuthHeader();
        if (!userAuthHeader.isPresent()) {
            intentFactory.goToActivityClearActivityStack(LoginActivity.class);
        } else {
            fetchOrders(userAuthHeader.get());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Recreated each time the activity becomes visible, so the dialog belongs to the current
        // window.
        progressDialog = postServiceHandler.createProgressDialog(this);
    }

    /**
     * Runs getGuestOrders through postServiceHandler with four callbacks in order: a start action
     * that clears and rebinds the table, a success action that stores and draws, an error action
     * that clears and reports, and an empty completion.
     */
    private void fetchOrders(final String authHeader) {
        postServiceHandler.handlePostService(
                postService.get().getGuestOrders(authHeader),
                this,
                true,
                new Action0() {
                    @Override
                    public void call() {
                        // Clearing first keeps rows from an earlier fetch from staying under the
                        // new ones, because handleHttpError can call this method again on the same
                        // screen.
                        guestOrderTableLayout.removeAllViews();

                        // Rebinding hands the now empty layout to the factory before createTable
                        // adds rows to it.
                        guestOrderTableFactory.setTableLayout(guestOrderTableLayout);
                    }
                },
                new Action1<List<GuestOrder>>() {
                    @Override
                    public void call(List<GuestOrder> guestOrdersList) {
                        // The unfiltered list holds the orders of the latest fetch. The table is
                        // drawn from this batch alone.
                        unfilteredList.clear();
                        unfilteredList.addAll(guestOrdersList);
                        createTable(guestOrdersList);
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure the table is left empty instead of showing rows that may be
                        // out of date.
                        guestOrderTableLayout.removeAllViews();

                        userFeedback.error(throwable, R.string.error_fetching_orders);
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
     * The press listener is built over the exact list being drawn, so a row index maps into that
     * list. For example, after filtering, row 0 is the first filtered order, not the first fetched
     * one.
     */
    private void createTable(List<GuestOrder> guestOrdersList) {
        logger.info("Guest orders called");
        guestOrderTableFactory.setItemPressListener(createItemClickListener(guestOrdersList));

        guestOrderTableFactory.createTable(guestOrdersList);

        // The filter source is always the full unfilteredList, even when this call draws a
        // filtered list. Each filter pass calls createTable with its result, which attaches the
        // filter again to the full batch.
        filterFactory.setFilterableView(unfilteredList, filterEditText, new Predicate<List<GuestOrder>>() {
            @Override
            public boolean apply(List<GuestOrder> filtered) {
                createTable(filtered);

                return false;
            }
        });
    }

    /**
     * Builds a row listener that offers an order-preview menu for the pressed order. With a single
     * menu item that item runs at once, without showing a list dialog.
     */
    private DefaultTablesFactory.CurrentRowListener createItemLongPressListener(final List<GuestOrder> orders) {
        return new DefaultTablesFactory.CurrentRowListener() {
            @Override
            public void execute(Integer row) {
                GuestOrder currentOrder = orders.get(row);

                final List<DefaultDialogMenuItemBuilder> menuItems = DefaultDialogMenuItemBuilder.createMenuList(
                        DefaultDialogMenuItemBuilder.createMenuItem(
                                getFetchOrdersClickListener(currentOrder),
                                localeStringFactory.fetchResource(R.string.context_menu_order_preview)
                        )
                );

                DialogInterface.OnClickListener menuClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped position in the list dialog, built from this same
                        // menuItems list, so it indexes the matching item.
                        DefaultDialogMenuItemBuilder defaultDialogMenuItemBuilder = menuItems.get(which);
                        defaultDialogMenuItemBuilder.performClick();
                    }
                };
                if (menuItems.size() == 1) {
                    menuItems.get(0).performClick();
                } else {
                    userFeedback.listUnrestrictedDialog(menuItems, menuClickListener);
                }
            }
        };
    }

    /**
     * Wraps the pressed guest order in a menu action that passes it to getFetchCurrentOrder when
     * the item is chosen.
     */
    private DefaultDialogMenuItemBuilder.ClickListener getFetchOrdersClickListener(final GuestOrder currentOrder) {
        return new DefaultDialogMenuItemBuilder.ClickListener() {
            @Override
            public void execute() {
                getFetchCurrentOrder(currentOrder);
            }
        };
    }


    private void getFetchCurrentOrder(GuestOrder guestOrder) {

    }

    /**
     * Loads the full order by the item's id and opens OrderActivity with it under the ORDER extra.
     * The auth header is read with get(), which throws if no header is stored.
     */
    private void getOrderItemPreview(OrdersItem ordersItem) {
        final String authHeader = posPreferences.getUserAuthHeader().get();

        postServiceHandler.handlePostService(
                postService.get().getOrder(authHeader, ordersItem.getId()),
                this,
                true,
                new Action0() {
                    @Override
                    public void call() {
                    }
                },
                new Action1<Orders>() {
                    @Override
                    public void call(Orders order) {

                        Intent intent = intentFactory.createIntentParametrized(OrderActivity.class, "ORDER", order);
                        intentFactory.startActivityFromIntent(intent);

                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        userFeedback.error(throwable, R.string.error_creating_order);
                    }
                },
                new Action0() {
                    @Override
                    public void call() {
                        // empty
                    }
                }
        );
    }

    /**
     * Sends the guest order on the io scheduler and handles the answer on the main thread.
     * priceWarningOverride is false on the first attempt from the create dialog and true only on
     * the resend confirmed in the price-warning dialog.
     */
    private void postGuestOrder(final GuestOrder guestOrder, Boolean priceWarningOverride) {
        String authHeader = posPreferences.getUserAuthHeader().get();

        postService.get()
                .postGuestOrders(authHeader, guestOrder, priceWarningOverride)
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
                               public void call(Orders answer) {
                                   postServiceHandler.stopProgressDialog(progressDialog);

                                   // The target intent is built before the stack is reset to
                                   // OrderListActivity, and OrderTabsActivity is then started
                                   // after that reset, opening on its order tab.
                                   Intent intent = intentFactory.createIntentParametrized(OrderTabsActivity.class, "ORDER", answer, "TAB", OrderTabsActivity.ORDER_TAB_INDEX);
                                   intentFactory.goToActivityClearActivityStack(OrderListActivity.class);

                                   intentFactory.startActivityFromIntent(intent);
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                postServiceHandler.stopProgressDialog(progressDialog);

                                // Only an HttpError carries a server Message that may be the price
                                // warning. Any other throwable goes straight to the generic error
                                // dialog.
                                if ( throwable instanceof HttpError) {

                                    HttpError httpError = (HttpError) throwable;
                                    handleHttpError(httpError, guestOrder);
                                } else {
                                    showErrorCreatingOrderDialog(throwable);
                                }
                            }
                        },
                        new Action0() {
                            @Override
                            public void call() {
                                // Completion also stops the dialog, so success, error and
                                // completion each end it.
                                postServiceHandler.stopProgressDialog(progressDialog);
                            }
                        }
                );
    }

    private void showErrorCreatingOrderDialog(Throwable throwable) {
        userFeedback.error(throwable, R.string.error_creating_order);
    }

    private void handleHttpError(HttpError httpError, final GuestOrder guestOrder) {
        Message httpErrorMessage = httpError.getHttpErrorMessage();

        // For example, a Message whose identifier equals 409 shows its content in a dialog, and
        // confirming it posts the same guestOrder again with the override set to true. Any other
        // identifier shows the error and reloads the list.
        if (httpErrorMessage.getIdentifier().equals(PRICE_DIFF_WARNING_CODE)) {
            userFeedback.dialog(httpErrorMessage.getContent(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    postGuestOrder(guestOrder, true);
                }
            });
        } else {
            showErrorCreatingOrderDialog(httpError);

            // After any failure other than the price warning, the orders are fetched again.
            fetchOrders(posPreferences.getUserAuthHeader().get());
        }
    }

    /**
     * A row press leads through two dialogs. The first is a confirmation naming the guest order's
     * identifier, and confirming it opens the create-order parameters dialog, whose callbacks
     * record the guest count and post the order.
     */
    private DefaultTablesFactory.CurrentRowListener createItemClickListener(final List<GuestOrder> orders) {
        return new DefaultTablesFactory.CurrentRowListener() {
            @Override
            public void execute(Integer row) {

                final GuestOrder guestOrder = orders.get(row);

                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Table selection is ignored here, because no tables are offered to the
                        // dialog.
                        Predicate<OrderTable> onPress = new Predicate<OrderTable>() {
                            @Override
                            public boolean apply(OrderTable orderTable) {
                                return false;
                            }
                        };

                        Predicate<Integer> onNumberOfGuestsEntered = new Predicate<Integer>() {
                            @Override
                            public boolean apply(Integer numberOfGuests) {
                                // Changes the GuestOrder object held in the drawn list, so the
                                // entered count travels with the later post and is still set if
                                // that post fails.
                                guestOrder.setNumberOfGuests(numberOfGuests);
                                return false;
                            }
                        };

                        Predicate<Integer> onCreatePress = new Predicate<Integer>() {
                            @Override
                            public boolean apply(Integer integer) {
                                // The first attempt always sends false, which lets the server
                                // answer with the price warning before any override is used.
                                postGuestOrder(guestOrder, false);
                                return true;
                            }
                        };

                        // No table is chosen here: the table arguments are an empty list and
                        // OrderTable.NULL_TABLE. Whether the guest count is required comes from
                        // preferences.
                        userFeedback.showCreateOrderParamsDialog(
                                Collections.<Table>emptyList(),
                                false,
                                false,
                                OrderTable.NULL_TABLE,
                                onPress,
                                posPreferences.isNumberOfGuestsMandatory(),
                                1,
                                onNumberOfGuestsEntered,
                                onCreatePress);
                    }
                };
                userFeedback.dialog(localeStringFactory.fetchResource(R.string.guest_order_confirmation_message, guestOrder.getIdentifier()), onClickListener);
            }
        };
    }

    /**
     * Back runs the default handling first and then resets the stack to WorkingScreenActivity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        intentFactory.goToActivityClearActivityStack(WorkingScreenActivity.class);
    }
}
