/*
 * Lists the current table reservations and lets the user filter them, preview one, or consume one
 * into an order. onCreate either sends a user without an auth header to login or fetches
 * reservations with that header. The fetch resets unfilteredList and hands the table layout to
 * TableReservationsTableFactory; each received list is appended and drawn. createTable binds row
 * tap and long-press listeners to the list being drawn and hooks the filter text to
 * unfilteredList, so a filter change redraws through createTable again. Consuming posts the
 * reservation, retries it with forced set to true when the HTTP error helper applies its
 * predicate, and on success opens the new order's tabs.
 */
package hr.selsano.post.client.ui.tablereservations;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Lists;
import com.google.inject.Inject;

import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.TableReservation;
import hr.taltalix.pos.domain.commons.builder.DefaultDialogMenuItemBuilder;
import hr.selsano.post.client.R;
import hr.selsano.post.client.RoboCustomActivity;
import hr.selsano.post.client.ui.login.LoginActivity;
import hr.selsano.post.client.ui.order.OrderTabsActivity;
import hr.selsano.post.client.ui.orderslist.OrderListActivity;
import hr.selsano.post.client.ui.workingscreen.WorkingScreenActivity;
import hr.selsano.post.client.util.ActionBarMenuList.ActionBarMenuHelper;
import hr.selsano.post.client.util.DefaultFilterFactory;
import hr.selsano.post.client.util.DefaultTablesFactory;
import hr.selsano.post.client.util.paycardinfo.DataInfo;
import hr.selsano.post.client.util.paycardinfo.TableReservationInfoBuilder;
import hr.selsano.post.client.util.retrofitErrors.HttpError;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import rx.functions.Action0;
import rx.functions.Action1;

import static hr.taltalix.pos.domain.commons.builder.DefaultDialogMenuItemBuilder.createMenuItem;
import static hr.taltalix.pos.domain.commons.builder.DefaultDialogMenuItemBuilder.createMenuList;

@ContentView(R.layout.table_reservations_layout)
public class TableReservationsActivity extends RoboCustomActivity {

    /**
     * Handles HTTP errors from posting a reservation and is given a predicate that reposts the
     * reservation as forced.
     */
    private ActionBarMenuHelper actionBarMenuHelper;

    @InjectView(R.id.order_union_table)
    private TableLayout tableReservationTableLayout;

    @InjectView(R.id.order_list_filter)
    private TextView filterEditText;

    /**
     * Created anew in each onStart and shared by the start, success, error and completion
     * callbacks of every post request.
     */
    private ProgressDialog progressDialog;

    /**
     * Everything received since the last fetch started; the filter is given this list as its
     * source, while the drawn table may hold only a filtered subset.
     */
    private List<TableReservation> unfilteredList = Lists.newArrayList();
    private List<TableReservation> unionList = Lists.newArrayList();
    private DefaultFilterFactory<TableReservation> filterFactory;
    private TableReservationsTableFactory tableReservationsTableFactory;

    @Inject
    public void setTableReservationsTableFactory(TableReservationsTableFactory tableReservationsTableFactory) {
        this.tableReservationsTableFactory = tableReservationsTableFactory;
    }

    @Inject
    public void setFilterFactory(DefaultFilterFactory<TableReservation> filterFactory) {
        this.filterFactory = filterFactory;
    }

    @Inject
    public void setActionBarMenuHelper(ActionBarMenuHelper actionBarMenuHelper) {
        this.actionBarMenuHelper = actionBarMenuHelper;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        final Optional<String> userAuthHeaderOptional = posPreferences.getUserAuthHeader();
        // Without a stored auth header nothing is fetched, and the activity stack is cleared down
        // to the login screen.
        if (!userAuthHeaderOptional.isPresent()) {
            intentFactory.goToActivityClearActivityStack(LoginActivity.class);
        } else {
            fetchReservations(userAuthHeaderOptional.get());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        progressDialog = postServiceHandler.createProgressDialog(this);
        filterEditText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press empties the filter text and opens the keyboard. Returning false
                // leaves the event unconsumed, so the view's default long-click handling can still
                // run.
                filterEditText.setText("");
                RoboCustomActivity.showKeyboard(getWindow().getContext(), filterEditText);

                return false;
            }
        });
    }

    private void fetchReservations(String authHeader) {
        postServiceHandler.handlePostService(postService.get().getTableReservations(authHeader), this, true, new Action0() {
            @Override
            public void call() {
                // Gives the factory its layout and starts an empty unfilteredList. createTable
                // depends on both: the factory draws into the layout set here, and the filter
                // reads unfilteredList.
                tableReservationTableLayout.removeAllViews();
                tableReservationsTableFactory.setTableLayout(tableReservationTableLayout);
                unfilteredList = new ArrayList<TableReservation>();
            }
        }, new Action1<List<TableReservation>>() {
            @Override
            public void call(List<TableReservation> orders) {
                // The received reservations are appended to the unfiltered source, but only this
                // list is passed to createTable, which clears the layout before drawing.
                unfilteredList.addAll(orders);

                createTable(orders);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // On failure the table is emptied, so no stale rows remain under the error
                // message.
                tableReservationTableLayout.removeAllViews();
                userFeedback.error(throwable, R.string.error_fetching_orders);
            }
        }, new Action0() {
            @Override
            public void call() {
            }
        });
    }

    private void createTable(List<TableReservation> orders) {
        logger.info("Table reservations create called");
        // Both listeners capture the list being drawn, so a row's position is looked up in that
        // list; after filtering, positions refer to the filtered list, not to unfilteredList.
        tableReservationsTableFactory.setItemPressListener(createItemClickListener(orders));
        tableReservationsTableFactory.setItemLongPressListener(createItemLongPressListener(orders));
        tableReservationsTableFactory.createTable(orders);
        // Each draw registers the filter on unfilteredList again. The predicate redraws with the
        // filtered input, which re-enters createTable and rebinds the row listeners to that input.
        filterFactory.setFilterableView(unfilteredList, filterEditText, new Predicate<List<TableReservation>>() {
            @Override
            public boolean apply(List<TableReservation> input) {
                createTable(input);

                return false;
            }
        });
    }


    private DefaultTablesFactory.CurrentRowListener createItemLongPressListener(
            final List<TableReservation> tableReservations) {
        return new DefaultTablesFactory.CurrentRowListener() {
            @Override
            public void execute(Integer position) {
                final TableReservation tableReservation = tableReservations.get(position);

                // Always two entries, preview then consume, so in the dialog a click index of 0
                // previews and 1 consumes the pressed reservation.
                final List<DefaultDialogMenuItemBuilder> menuItems = createMenuList(
                        createMenuItem(getPreviewReservationClickListener(tableReservation),
                                localeStringFactory.fetchResource(R.string.table_reservation_preview_label)),
                        createMenuItem(getPostReservationClickListener(tableReservation),
                                localeStringFactory.fetchResource(R.string.table_reservation_consume_label)));

                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        menuItems.get(which).performClick();
                    }
                };

                // A single entry would run directly without a dialog; with more entries a list
                // dialog is shown, and its click index picks the entry.
                if (menuItems.size() == 1) {
                    menuItems.get(0).performClick();
                } else {
                    userFeedback.listUnrestrictedDialog(menuItems, clickListener);
                }
            }
        };
    }

    private DefaultDialogMenuItemBuilder.ClickListener getPreviewReservationClickListener(final TableReservation tableReservation) {
        return new DefaultDialogMenuItemBuilder.ClickListener() {
            @Override
            public void execute() {
                previewTableReservation(tableReservation);
            }
        };
    }

    private DefaultDialogMenuItemBuilder.ClickListener getPostReservationClickListener(final TableReservation tableReservation) {
        return new DefaultDialogMenuItemBuilder.ClickListener() {
            @Override
            public void execute() {
                consumeTableReservation(tableReservation);
            }
        };
    }

    private void showErrorCreatingOrderDialog(Throwable throwable) {
        userFeedback.error(throwable, R.string.error_creating_order);
    }

    private DefaultTablesFactory.CurrentRowListener createItemClickListener(
            final List<TableReservation> tableReservations) {
        return new DefaultTablesFactory.CurrentRowListener() {
            @Override
            public void execute(Integer position) {
                // A plain tap skips the menu and goes straight to the consume confirmation.
                final TableReservation tableReservation = tableReservations.get(position);
                consumeTableReservation(tableReservation);
            }
        };
    }

    private void previewTableReservation(final TableReservation tableReservation) {
        final DataInfo tableReservationDataInfo = TableReservationInfoBuilder.create(tableReservation).build();
        final String title = localeStringFactory.fetchResource(R.string.table_reservation_info_dialog_title);
        userFeedback.paycardInfoDialog(this, tableReservationDataInfo, title);
    }

    private void consumeTableReservation(final TableReservation tableReservation) {
        // Asks for confirmation with the guest's name in the message. Only the dialog's click
        // listener posts the reservation, and the first attempt has forced set to false.
        userFeedback.dialog(localeStringFactory.fetchResource(R.string.table_reservation_consume_confirmation_message,
                tableReservation.getImeIPrezime()),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        postTableReservation(tableReservation, false);
                    }
                }
        );
    }

    private void postTableReservation(final TableReservation tableReservation, final Boolean forced) {
        // Assumes a stored auth header; Guava's Optional.get throws IllegalStateException when it
        // is absent.
        final String authHeader = posPreferences.getUserAuthHeader().get();

        postService.get()
                .postTableReservation(authHeader, tableReservation, forced)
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
                        // The intent for the order tabs carries the returned Orders under ORDER
                        // and the order tab index under TAB. The stack is cleared to the order
                        // list first, and the tabs are started after it.
                        final Intent nextIntent = intentFactory.createIntentParametrized(OrderTabsActivity.class, "ORDER", orders, "TAB", OrderTabsActivity.ORDER_TAB_INDEX);
                        intentFactory.goToActivityClearActivityStack(OrderListActivity.class);
                        intentFactory.startActivityFromIntent(nextIntent);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // HTTP errors go to the helper; if it applies the predicate, the same
                        // reservation is posted again with forced set to true. For example, a
                        // failed first try with false is repeated as forced. Other errors show the
                        // order-creation error.
                        if (throwable instanceof HttpError) {
                            HttpError httpError = (HttpError) throwable;
                            actionBarMenuHelper.handleHttpError(httpError, new Predicate<Boolean>() {
                                @Override
                                public boolean apply(Boolean input) {
                                    postTableReservation(tableReservation, true);
                                    return true;
                                }
                            });
                        } else {
                            showErrorCreatingOrderDialog(throwable);
                        }
                        postServiceHandler.stopProgressDialog(progressDialog);
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        postServiceHandler.stopProgressDialog(progressDialog);
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity; the working screen is then opened with the activity stack
        // cleared.
        super.onBackPressed();
        intentFactory.goToActivityClearActivityStack(WorkingScreenActivity.class);
    }
}
