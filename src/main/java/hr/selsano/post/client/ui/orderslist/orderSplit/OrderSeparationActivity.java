package hr.selsano.post.client.ui.orderslist.orderSplit;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.inject.Inject;

import hr.taltalix.pos.domain.commons.Message;
import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.Tupple;
import hr.taltalix.pos.domain.commons.orderSeparation.MainVirtualOrder;
import hr.taltalix.pos.domain.commons.orderSeparation.SeparatingOrders;
import hr.taltalix.pos.domain.commons.orderSeparation.VirtualOrder;
import hr.taltalix.pos.domain.commons.orderSeparation.VirtualOrderItem;
import hr.taltalix.pos.domain.commons.value.Quantity;
import hr.selsano.post.client.R;
import hr.selsano.post.client.RoboCustomActivity;
import hr.selsano.post.client.ui.orderslist.OrderListActivity;
import hr.selsano.post.client.util.DefaultTablesFactory;
import hr.selsano.post.client.util.LineItemTypes.LineItemHelper;
import hr.selsano.post.client.util.OrderSeparation.AbstractOrderView;
import hr.selsano.post.client.util.OrderSeparation.MainOrderView;
import hr.selsano.post.client.util.OrderSeparation.VirtualOrderView;
import hr.selsano.post.client.util.VirtualOrderHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import rx.android.app.AppObservable;
import rx.functions.Action0;
import rx.functions.Action1;

/**
 * Order separation main activity.
 */
@ContentView(R.layout.order_separation_layout)
public class OrderSeparationActivity extends RoboCustomActivity {

    /** Indicator that there is no last action present in recent action panel. */
    private static final String NULL_RECENT_ACTION_SIGN = "-";

    /** Injected order splitting table factory. */
    private OrderSplitTableFactory orderNewTable;

    /** Injected line item list helper. */
    private LineItemHelper lineItemHelper;

    /** Injected virtual order helper. */
    private VirtualOrderHelper virtualOrderHelper;

    /** Injected main order view. */
    private MainOrderView mainOrderView;

    /** Injected virtual order view. */
    private VirtualOrderView virtualOrderView;

    /** Text view container for remove label, and text view for remove button. */
    @InjectView(R.id.main_remove_view)
    private TextView mainRemoveAction;

    /** Text view container for order table number. */
    @InjectView(R.id.table_number_text_view)
    private TextView tableNumberView;

    /** Text view container for order order total. */
    @InjectView(R.id.order_total_view)
    private TextView orderTotalView;

    /** Text view container for order number. */
    @InjectView(R.id.order_number_text_view)
    private TextView orderNumberView;

    /** Text view container for recent action name label. */
    @InjectView(R.id.recent_action_name_view)
    private TextView recentActionName;

    /** Text view container for recent action quantity label. */
    @InjectView(R.id.recent_action_quantity_view)
    private TextView recentActionQuantity;

    /** Text view container for main order total value. */
    @InjectView(R.id.main_virtual_total_view)
    private TextView mainVirtualTotal;

    /** Text view container for main order running number. */
    @InjectView(R.id.main_virtual_rbr_view)
    private TextView mainVirtualRbr;

    /** Text view container for virtual order total value. */
    @InjectView(R.id.virtual_total_view)
    private TextView virtualTotal;

    /** Text view container for virtual order running number. */
    @InjectView(R.id.virtual_rbr_view)
    private TextView virtualRbrView;

    /** Linear layout with order info. */
    @InjectView(R.id.main_top_panel)
    private LinearLayout mainTopPanel;

    /** Linear layout with order info. */
    @InjectView(R.id.virtual_top_panel)
    private LinearLayout virtualTopPanel;

    /** Linear layout with recent action data. */
    @InjectView(R.id.recent_action_panel)
    private LinearLayout recentActionPanel;

    /** Linear layout with action field. */
    @InjectView(R.id.price_list_panel)
    private LinearLayout mainBottomPanel;

    /** Opened order object to be splitted. */
    private Orders order;

    /** Table layout which contains order ordered items. */
    @InjectView(R.id.order_products_table)
    private TableLayout orderProductsTable;

    /** Main virtual order object. */
    private VirtualOrder mainOrder;

    /** Active virtual order object. */
    private VirtualOrder virtualOrder;

    /** Generated virtual orders. */
    private final List<VirtualOrder> virtualOrders = new ArrayList<VirtualOrder>();

    /** Main progress dialog used in activity management. */
    private ProgressDialog progressDialog;

    /** Text view container for common total value on ActiveVirtual/Master order view. */
    private TextView virtualTotalCommonView;

    /** Text view container for common running number on ActiveVirtual/Master order view. */
    private TextView virtualRbrCommonView;

    /** Text view container for common action button text. */
    @InjectView(R.id.ok_text_view)
    private TextView okActionButton;

    /** Remove order button. */
    @InjectView(R.id.main_remove_view)
    private TextView removeActionButton;

    /** Main cancel button. */
    @InjectView(R.id.cancel_text_view)
    private TextView cancelActionButton;

    /** Currently active order. */
    private AbstractOrderView currentOrderActive;

    /**
     * Injected order split table factory.
     * @param orderNewTable Object order split table factory.
     */
    @Inject
    public void setOrderNewTable(final OrderSplitTableFactory orderNewTable) {
        this.orderNewTable = orderNewTable;
    }

    /**
     * Injected line item helper.
     * @param lineItemHelper Object line item helper.
     */
    @Inject
    public void setLineItemHelper(final LineItemHelper lineItemHelper) {
        this.lineItemHelper = lineItemHelper;
    }

    /**
     * Injected virtual order helper.
     * @param virtualOrderHelper Object virtual order helper.
     */
    @Inject
    public void setVirtualOrderHelper(final VirtualOrderHelper virtualOrderHelper) {
        this.virtualOrderHelper = virtualOrderHelper;
    }

    /**
     * Injected main order view.
     * @param mainOrderView Object main virtual order processing view.
     */
    @Inject
    public void setMainOrderView(final MainOrderView mainOrderView) {
        this.mainOrderView = mainOrderView;
    }

    /**
     * Injected virtual order view.
     * @param virtualOrderView Object virtual order processing view.
     */
    @Inject
    public void setVirtualOrderView(final VirtualOrderView virtualOrderView) {
        this.virtualOrderView = virtualOrderView;
    }

    /** {@inheritDoc} */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is kept on while the user is splitting an order.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initializeVirtualOrders();
    }

    /** {@inheritDoc} */
    @Override
    protected void onStart() {
        super.onStart();
        progressDialog = postServiceHandler.createProgressDialog(OrderSeparationActivity.this);
        mainVirtualRbr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mainChangeVirtualOrder();
            }
        });
        virtualRbrView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                virtualChangeVirtualOrder();
            }
        });
        okActionButton.setOnClickListener(createOkListener());
        removeActionButton.setOnClickListener(createRemoveListener());
        tableNumberView.setText(order.getTableNumber()
                                    .getOrderTableNumberFormatted(
                                            posPreferences
                                                    .isChairModeEnabled()));
        orderNumberView.setText(mainOrder.getOrderNumberLabel());
        // virtualTotalCommonView is already assigned here because onCreate runs before onStart and
        // reaches selectVirtualOrder through createNewVirtualOrder.
        virtualTotalCommonView.setOnClickListener(createChangeViewModeListener());
        mainOrderView.setUpOrder(virtualOrderView);
        cancelActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finishActivity();
            }
        });
    }

    /**
     * Initialize order operation.
     */
    private void initializeVirtualOrders() {
        // The dash fills both recent action labels until an item is moved.
        setRecentActionContent(NULL_RECENT_ACTION_SIGN); //set default no activity
        currentOrderActive = mainOrderView;
        orderNewTable.setTableLayout(orderProductsTable);
        order = (Orders) intentFactory.loadExtra(getIntent(), "ORDER");
        // The main virtual order is built from the order passed in the intent extra "ORDER", using
        // the current currency.
        mainOrder = MainVirtualOrder.createMainVirtualOrder(order).setCurrency(posPreferences.getCurrentCurrency());
        //main order configuration
        mainOrderView.setCommonViews(mainVirtualRbr, mainVirtualTotal);
        mainOrderView.setListofComponents(getMainComponents());
        mainOrderView.setContainigOrder(mainOrder);
        //virtual order
        virtualOrderView.setCommonViews(virtualRbrView, virtualTotal);
        virtualOrderView.setListofComponents(getVirtualComponents());
        virtualOrderView.setContainigOrder(virtualOrder);
        // This must run before fetchItems below. createNewVirtualOrder calls selectVirtualOrder,
        // which assigns virtualOrder and the common total and running number views that
        // reloadTable reads. The first virtual order gets index label 1.
        createNewVirtualOrder(1);
        // The main order is shown first, matching currentOrderActive being set to mainOrderView
        // above.
        fetchItems(mainOrder);
    }


    /**
     * Get main view panel to which swap active events are added.
     * @return List with main panels possible to receive swap active order event.
     */
    private List<? extends View> getMainComponents() {
        return Arrays.asList(mainTopPanel);
    }

    /**
     * Get main view panel to which swap active events are added.
     * @return List with virtual views possible to receive swap active order event.
     */
    private List<? extends View> getVirtualComponents() {
        return Arrays.asList(virtualTopPanel);
    }


    /**
     * Create new listener for click on common view event.
     * This will swap current active order on top order container.
     * @return Listener for common view click.
     */
    private View.OnClickListener createChangeViewModeListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The active view is toggled between the main and the virtual order view. The
                // recent action panel is reset and the table reloaded for the order it now holds.
                currentOrderActive = currentOrderActive.changeCurrentOrderView(mainOrderView, virtualOrderView);
                setRecentActionContent(NULL_RECENT_ACTION_SIGN);
                fetchItems(currentOrderActive.getContainigOrder());
                orderNumberView.setText(currentOrderActive.getContainigOrder().getOrderNumberLabel());
                orderTotalView.setText(currentOrderActive.getContainigOrder().getTotalLabelText());
            }
        };
    }

    /**
     * Removes empty virtual order from order list.
     */
    private void removeEmptyOrder() {
        // Collections2.filter returns a live view over virtualOrders, so it is copied into a new
        // list first. Removing orders while iterating the view directly would modify the list
        // under the iterator and throw ConcurrentModificationException.
        for (VirtualOrder order : new ArrayList<VirtualOrder>(Collections2.filter(virtualOrders, new Predicate<VirtualOrder>() {
            @Override
            public boolean apply(final VirtualOrder virtualOrder) {
                return virtualOrder.isOrderEmpty();
            }
        }))) {
               if(order.isOrderEmpty()) {
                    order.removeThisOrderFromList(virtualOrders);
                 }
        }
    }

    /**
     * Creates listener for splitting action button.
     * Raises an error if there is at most one virtual order and an empty order exists.
     * @return Listener for splitting button.
     */
    private View.OnClickListener createOkListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Splitting is refused only when there is a single virtual order and an empty one
                // exists, which covers the case where the only virtual order is still empty.
                if (virtualOrders.size() <= 1 && checkEmptyOrderExist()) {
                    userFeedback.error(getInternalErrorMessage(R.string.warning_order_separation_no_orders));
                } else {
                    commitSplitting();
                }
            }
        };
    }

    /**
     * Checks is there any empty order in collection of generated virtual orders.
     * @return True If there is empty order false otherwise.
     */
    private Boolean checkEmptyOrderExist() {
        for (VirtualOrder order : virtualOrders) {
            if (order.isOrderEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates new virtual order. The condition is that no generated virtual order is empty.
     * @param indexLabel New index of virtual order.
     */
    private void createNewVirtualOrder(final Integer indexLabel) {
        // Only one empty virtual order may exist at a time. A new one is created only after every
        // existing one holds items.
        if (!checkEmptyOrderExist()) {
            // Each new virtual order is created from the opened order and uses the current
            // currency.
            virtualOrder = VirtualOrder.createNewVirtualOrder(indexLabel, order).setCurrency(posPreferences.getCurrentCurrency());
            virtualOrders.add(virtualOrder);
            selectVirtualOrder(virtualOrder);
        } else {
            userFeedback.error(getInternalErrorMessage(R.string.warning_order_separation_empty_order_exist));
        }
    }

    /**
     * Swap active virtual order if there are already created virtual orders.
     * Adds new virtual order if there is only
     * main order and swap active order.
     */
    private void mainChangeVirtualOrder() {
        // A size of 1 means only the first virtual order exists, so a second is added directly.
        // Otherwise the user picks one or adds another. New labels are size + 1, so with 2 orders
        // the new one is labelled 3.
        if (virtualOrders.size() == 1) {
            createNewVirtualOrder(virtualOrders.size() + 1);
        } else {
            userFeedback.listUnrestrictedDialog(virtualOrders, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    // which is a position in virtualOrders, the same list the dialog displays.
                    selectVirtualOrder(virtualOrders.get(which));
                }
            }, R.string.add_label, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    createNewVirtualOrder(virtualOrders.size() + 1);
                }
            });
        }
    }

    /** 
     * Creates dialog for changing virtual order.
     */
    private void virtualChangeVirtualOrder() {
        // Switching makes sense only when there are at least two virtual orders to choose from.
        if (virtualOrders.size() > 1) {
            userFeedback.listUnrestrictedDialog(virtualOrders, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    VirtualOrder order = virtualOrders.get(which);
                    selectVirtualOrder(order);
                    // The chosen order is loaded into the table right away, unlike the selection
                    // from the main running number view.
                    fetchItems(order);
                }
            });
        } else {
            userFeedback.error(getInternalErrorMessage(R.string.warning_order_separation_no_orders));
        }
    }

    /**
     * Selects active order by changing containing values.
     * @param virtualOrder Select order to become active.
     */
    private void selectVirtualOrder(final VirtualOrder virtualOrder) {
        setRecentActionContent(NULL_RECENT_ACTION_SIGN);
        String totalLabelText = virtualOrder.getTotalLabelText();
        mainVirtualTotal.setText(totalLabelText);
        mainVirtualRbr.setText(String.valueOf(virtualOrder.getRbr()));
        this.virtualOrder = virtualOrder;
        virtualOrderView.setContainigOrder(virtualOrder);
        //update main common views
        orderNumberView.setText(currentOrderActive.getContainigOrder().getOrderNumberLabel());
        // The common views are taken from whichever view is active, so they follow each change of
        // the active view. The click listener is reattached to the new total view.
        virtualTotalCommonView = currentOrderActive.getCommonTotalView();
        virtualRbrCommonView = currentOrderActive.getCommonRbrView();
        virtualTotalCommonView.setOnClickListener(createChangeViewModeListener());
    }

    /**
     * Loads orders.
     * @param order Order to display in order table.
     */
    private void fetchItems(final VirtualOrder order) {
        // A null order shows an error and leaves the table unchanged.
        if (order == null) {
            userFeedback.error(R.string.error_empty_order);
        } else {
            List<VirtualOrderItem> items = order.getItems();
            // The items are sorted in place and stored back before the table is built. The row
            // listeners index into getItems() by table row number, so the list order and the row
            // order must match.
            Collections.sort(items);
            order.setItems(items);
            reloadTable(order);
        }
    }

    /**
     * Reload order table content.
     * @param order Order to display in order table.
     */
    private void reloadTable(final VirtualOrder order) {
        currentOrderActive.setContainigOrder(order);
        // This listener, unlike the click listener, is bound to the order shown now. After a later
        // reload it is replaced together with the table.
        orderNewTable.setItemLongPressListener(createItemLongPressListener(order));
        // The listener captures the view rather than an order, so a click reads whichever order
        // the view contains at click time.
        orderNewTable.setItemClickListener(createItemClickListener(currentOrderActive));
        orderNewTable.createTable(order);
        orderTotalView.setText(order.getTotalLabelText());
        selectVirtualOrder(virtualOrder);
        // This reads virtualRbrCommonView, which the selectVirtualOrder call on the line above has
        // just assigned.
        virtualRbrCommonView.setText(virtualOrder.getRbr().toString());
    }


    /**
     * Moves the clicked item.
     * @param currentOrderActiveView Currently active order view.
     * @return Listener for single click item.
     */
    private DefaultTablesFactory.CurrentRowListener createItemClickListener(final AbstractOrderView currentOrderActiveView) {
        return new DefaultTablesFactory.CurrentRowListener() {
            @Override
            public void execute(final Integer tableRowNumber) {
                 // tableRowNumber is a position in the sorted item list of the order the view
                 // currently contains.
                 VirtualOrderItem item = currentOrderActiveView.getContainigOrder().getItems().get(tableRowNumber);
                 moveItem(item);
            }
        };
    }

    /**
     * Moves single item or check if split is need and asks for quantity
     * if it need to split item.
     * @param item Item to move.
     */
    private void moveItem(final VirtualOrderItem item) {
        // changeItemOrder reports whether the item could be moved whole. If it could not, a
        // quantity is asked for and the move goes through the split handling.
        if (currentOrderActive.changeItemOrder(item, mainOrder, virtualOrder, virtualOrderHelper)) {
            reloadTable(currentOrderActive.getContainigOrder());
            setRecentActionContent(item);
        } else {
            userFeedback.showQuantitySelectorDialog(new Predicate<BigDecimal>() {
                @Override
                public boolean apply(final BigDecimal aDouble) {
                    //current order has now changed
                    handleQuantityMoveAction(item, currentOrderActive.getContainigOrder(), aDouble);
                    return false;
                }
            }, new BigDecimal(item.getQuantity().doubleValue()), item.getQuantity().toString(), R.string.warning_order_separation_quantity_error);
        }
    }

    /**
     * Create item long press moving listener.
     * @param currentOrder Order which is currently active.
     * @return Factory listener which is performing action on long press even in item list.
     */
    private DefaultTablesFactory.CurrentRowListener createItemLongPressListener(final VirtualOrder currentOrder) {
        return new DefaultTablesFactory.CurrentRowListener() {
            @Override
            public void execute(final Integer tableRowNumber) {
                currentOrder.longPressListener(new Predicate<Boolean>() {
                    @Override
                    public boolean apply(final Boolean aBoolean) {
                        final VirtualOrderItem item = currentOrder.getItems().get(tableRowNumber);
                        enterMoveItemQuantity(item, currentOrder);
                        return false;
                    }
                });

            }
        };
    }


    /**
     * Asks for the quantity which should be moved and handles the move of that quantity.
     * @param item Item which on which move action is performed.
     * @param currentOrder Currently active order.
     */
    private void enterMoveItemQuantity(final VirtualOrderItem item, final VirtualOrder currentOrder) {
        userFeedback.showQuantitySelectorDialog(new Predicate<BigDecimal>() {
            @Override
            public boolean apply(final BigDecimal aDouble) {
                handleQuantityMoveAction(item, currentOrder, aDouble);
                return true;
            }
        }, new BigDecimal(item.getQuantity().doubleValue()), item.getQuantity().toString());
    }

    /**
     * Handles quantity move action.
     * @param item Current selected item.
     * @param currentOrder Currently active order.
     * @param aDouble Quantity of item to move.
     */
    private void handleQuantityMoveAction(final VirtualOrderItem item, final VirtualOrder currentOrder,
                                          final BigDecimal aDouble) {
        // If no split is needed, the quantity covers the whole item, so it falls back to moving
        // the item as a whole.
        if (currentOrder.isSplitingNeeded(item, aDouble.doubleValue())) {
            if (currentOrder.itemSplitingCheck(item, aDouble.doubleValue())) {
                // The helper splits the item into a moved part and a remaining part. The original
                // is removed first, so the remaining part takes its place in currentOrder, and the
                // moved part goes to the active virtual order.
                virtualOrderHelper.separateItem(currentOrder, item, aDouble.doubleValue(), new Predicate<Tupple<VirtualOrderItem, VirtualOrderItem>>() {
                    @Override
                    public boolean apply(final Tupple<VirtualOrderItem, VirtualOrderItem> aTupple) {
                        currentOrder.removeItemFromOrder(item);
                        virtualOrder.addItem(aTupple.getNewItem(), virtualOrderHelper);
                        currentOrder.addItem(aTupple.getOldItem(), virtualOrderHelper);
                        reloadTable(currentOrder);
                        setRecentActionContent(aTupple.getNewItem());
                        return false;
                    }
                });
            } else {
                // When the split check fails, the quantity dialog is shown again with the quantity
                // error message. The retry uses the order the active view holds at that moment.
                userFeedback.showQuantitySelectorDialog(new Predicate<BigDecimal>() {
                    @Override
                    public boolean apply(final BigDecimal aDouble) {
                        //current order has now changed
                        handleQuantityMoveAction(item, currentOrderActive.getContainigOrder(), aDouble);
                        return false;
                    }
                }, new BigDecimal(item.getQuantity().doubleValue()), item.getQuantity().toString(), R.string.warning_order_separation_quantity_error);
            }
        } else {
            moveItem(item);
        }
    }

    /**
     * Removes active virtual order.
     * @return Listener for the remove button.
     */
    private View.OnClickListener createRemoveListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The running number of the active virtual order is inserted into the confirmation
                // text.
                final String message = localeStringFactory.fetchResource(R.string.split_order_remove_confirmation,
                                               virtualOrder.getRbr());
                userFeedback.dialog(message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Work is subscribed on the IO scheduler and observed on the main thread,
                        // so the callbacks below may touch views.
                        mainOrder.removeOrderItems(virtualOrder, virtualOrderHelper)
                                .observeOn(mainThreadScheduler)
                                .subscribeOn(ioScheduler)
                                .doOnSubscribe(new Action0() {
                                    @Override
                                    public void call() {
                                        postServiceHandler.startProgressDialog(progressDialog);
                                    }
                                }).subscribe(new Action1<VirtualOrderItem>() {
                                    @Override
                                    public void call(final VirtualOrderItem virtualOrderItem) {
                                        // The progress dialog is stopped on every emitted item as
                                        // well as on completion and error, so it closes after the
                                        // first item arrives.
                                        postServiceHandler.stopProgressDialog(progressDialog);
                                        logger.info("Remove item -> "
                                                    + virtualOrderItem.getNameLabelValue()
                                                    + " " + virtualOrderItem.getQuantity());
                                        // Each item emitted for the removed virtual order is also
                                        // removed from the main order.
                                        mainOrder.removeItem(virtualOrderItem, virtualOrderHelper);
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(final Throwable throwable) {
                                        postServiceHandler.stopProgressDialog(progressDialog);
                                        userFeedback.error(throwable, R.string.item_merge_failure);
                                    }
                                }, new Action0() {
                                    @Override
                                    public void call() {
                                        postServiceHandler.stopProgressDialog(progressDialog);
                                        logger.info("Remove item -> complete");
                                        // At least one virtual order always remains. The last one
                                        // is cleared instead of removed, so virtualOrders.get(0)
                                        // below is always valid.
                                        if(virtualOrders.size() > 1) {
                                            virtualOrder.removeThisOrderFromList(virtualOrders);
                                        } else {
                                            virtualOrder.clearOrder();
                                        }
                                        // The first virtual order becomes active again, and the
                                        // main order is reloaded so the removed items show up in
                                        // it.
                                        selectVirtualOrder(virtualOrders.get(0));
                                        reloadTable(mainOrder);
                                    }
                                });
                    }
                });
            }
        };
    }

    /**
     * Commits splitting of order.
     */
    private void commitSplitting() {
        final OrderSeparationActivity currentActivity = this;
        userFeedback.dialog(localeStringFactory.fetchResource(R.string.order_splitting_confirmation),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // Empty virtual orders are dropped before the orders are sent for
                            // merging.
                            if(checkEmptyOrderExist()) {
                                removeEmptyOrder();
                            }
                            SeparatingOrders orders = new SeparatingOrders(virtualOrders, mainOrder);
                            // bindActivity ties the request to this activity's lifecycle, so
                            // results are not delivered to a finished activity.
                            AppObservable.bindActivity(currentActivity, postService.get().mergeOrders(posPreferences.getUserAuthHeader().get(),
                                    order.getId(), orders))
                                    .subscribeOn(ioScheduler)
                                    .observeOn(mainThreadScheduler)
                                    .doOnSubscribe(new Action0() {
                                        @Override
                                        public void call() {
                                            postServiceHandler.startProgressDialog(progressDialog);
                                        }
                                    })
                                    .subscribe(
                                            new Action1<Message>() {
                                                @Override
                                                public void call(final Message message) {
                                                    postServiceHandler.stopProgressDialog(progressDialog);
                                                    userFeedback.shortToast(message.getContent());
                                                    // After a successful split, the user returns to the
                                                    // order list.
                                                    finishActivity();
                                                }
                                            },
                                            new Action1<Throwable>() {
                                                @Override
                                                public void call(final Throwable throwable) {
                                                    postServiceHandler.stopProgressDialog(progressDialog);
                                                    userFeedback.error(throwable, R.string.order_splitting_failure);
                                                }
                                            },
                                            new Action0() {
                                                @Override
                                                public void call() {
                                                    postServiceHandler.stopProgressDialog(progressDialog);
                                                }
                                            }
                                    );
                        }
                    });
    }


    /**
     * Sets label which indicate that activity is performed.
     * @param virtualOrderItem Order item on witch action is performed continisly.
     */
    private void setRecentActionContent(final VirtualOrderItem virtualOrderItem) {
        recentActionName.setText(virtualOrderItem.getNameLabelValue());
        recentActionQuantity.setText(Quantity.quant(virtualOrderItem.getQuantity()).toString());
    }

    /**
     *
     * Sets label which indicate that is no ongoing activity is performed.
     * @param stringResource Text which will be put in activity fields.
     */
    private void setRecentActionContent(final String stringResource) {
        recentActionName.setText(stringResource);
        recentActionQuantity.setText(stringResource);
    }

    @Override
    public void onBackPressed() {
        // The back button is routed through the same path as the cancel button.
        finishActivity();
    }


    /**
     * Immediate finish of activity.
     */
    private void finishActivity() {
        // The activity stack is cleared, so going back from here always lands on the order list
        // and never returns to this screen.
        intentFactory.goToActivityClearActivityStack(OrderListActivity.class);
    }
    /**
     * Get warning message.
     * @param warningMessage Warning message label.
     * @return Warning message string.
     */
    private String getInternalErrorMessage(final Integer warningMessage) {
        // The result is the common intro text, a newline, and then the specific warning.
        return localeStringFactory.fetchResource(R.string.warning_order_separation_intro)
                + "\n" + localeStringFactory.fetchResource(warningMessage);
    }

    /**
     * Get virtual orders collection.
     * @return Collection with virtual orders.
     */
    public List<VirtualOrder> getVirtualOrders() {
        // This returns the list itself, so changes made by callers affect the orders of this
        // activity.
        return virtualOrders;
    }

    /**
     * Get root virtual order.
     * @return Main root virtual order.
     */
    public VirtualOrder getMainOrder() {
        return mainOrder;
    }
}
