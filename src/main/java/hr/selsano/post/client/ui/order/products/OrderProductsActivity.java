/*
 * Lets a user search products by name, add them to the current order, and manage the order's hold
 * mode and course from one tab. onCreate registers the activity on the event bus and reads its tab
 * name. When a TabChangedEvent names this tab, clearProductTable runs and then reloadOrder, which
 * wires the filter, course and hold-mode buttons and draws the footer from the order held in
 * userContext. The filter button runs a search through a service built for the configured IP
 * address. The results go to OrderProductsTable together with row click and long-press listeners,
 * which redraw the footer after each product action. The footer's own callback stores the new
 * order and calls reloadOrder again, so the listeners are set anew after every footer change.
 */
package hr.selsano.post.client.ui.order.products;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.common.base.Predicate;
import com.google.common.eventbus.Subscribe;

import hr.taltalix.pos.domain.commons.Course;
import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.PrintHoldItem;
import hr.taltalix.pos.domain.commons.Product;
import hr.taltalix.pos.domain.commons.ProductFilter;
import hr.selsano.post.client.PostService;
import hr.selsano.post.client.R;
import hr.selsano.post.client.RoboCustomActivity;
import hr.selsano.post.client.ui.order.TabChangedEvent;
import hr.selsano.post.client.util.ActionBarMenuList.ActionBarMenuHelper;
import hr.selsano.post.client.util.DefaultTablesFactory;
import hr.selsano.post.client.util.DynamicServiceFactory;
import hr.selsano.post.client.util.LineItemTypes.LineItemHelper;
import hr.selsano.post.client.util.LineItemTypes.RegularProductLineItem;
import hr.selsano.post.client.util.ProductTypes.ProductHelper;
import hr.selsano.post.client.util.UserContext;
import hr.selsano.post.client.util.userFeedback.cardReadersEvents.PrepaidReadEvent;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import rx.Subscription;
import rx.android.app.AppObservable;
import rx.functions.Action0;
import rx.functions.Action1;

@ContentView(R.layout.products_order_layout)
public class OrderProductsActivity extends RoboCustomActivity {

    @InjectView(R.id.products_table)
    private TableLayout productsTable;
    @InjectView(R.id.product_filter_button)
    private Button filterButton;
    @InjectView(R.id.products_filter_text_view)
    private TextView filterTextView;
    @InjectView(R.id.last_added_product_text_view)
    private TextView lastProductTextView;
    @InjectView(R.id.last_product_panel_button)
    private Button lastProductButton;
    @InjectView(R.id.last_product_panel)
    private LinearLayout lastProductPanel;
    @InjectView(R.id.last_product_course_button)
    private Button lastProductCourseButton;
    @InjectView(R.id.products_scroll_view)
    private ScrollView scrollView;
    @InjectView(R.id.hold_mode_button)
    private Button holdModeButton;

    /**
     * Created again in each onStart; filterProducts shows it when a search is subscribed and hides
     * it on both result and error.
     */
    private ProgressDialog progressDialog;
    /**
     * Holds only the latest search, because each filterProducts call overwrites it, so onDestroy
     * can unsubscribe at most that one.
     */
    private Subscription listProductsSubscription;

    private LineItemHelper lineItemHelper;

    /**
     * Read from the "TAB_NAME" intent extra and compared with each TabChangedEvent, so only the
     * activity of the selected tab refreshes.
     */
    private String currentTabName;

    /**
     * Shared table helper: filterProducts gives it the layout and both row listeners before
     * createTable, and productFooterPanel uses it to draw the footer.
     */
    private OrderProductsTable orderProductsTable;

    private ActionBarMenuHelper actionBarMenuHelper;
    private UserContext userContext;
    private ProductHelper productHelper;

    private DynamicServiceFactory dynamicServiceFactory;

    @Inject
    public void setActionBarMenuHelper(ActionBarMenuHelper actionBarMenuHelper) {
        this.actionBarMenuHelper = actionBarMenuHelper;
    }

    @Inject
    public void setDynamicServiceFactory(DynamicServiceFactory dynamicServiceFactory) {
        this.dynamicServiceFactory = dynamicServiceFactory;
    }

    @Inject
    public void setProductHelper(ProductHelper productHelper) {
        this.productHelper = productHelper;
    }

    @Inject
    public void setLineItemHelper(LineItemHelper lineItemHelper) {
        this.lineItemHelper = lineItemHelper;
    }

    @Inject
    public void setOrderProductsTable(OrderProductsTable orderProductsTable) {
        this.orderProductsTable = orderProductsTable;
    }

    @Inject
    @Override
    public void setUserContext(UserContext userContext) {
        this.userContext = userContext;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Needed for the @Subscribe handlers onTabChangedEvent and onCardRead to be called;
        // onDestroy unregisters the activity.
        eventBus.register(this);
        currentTabName = (String) intentFactory.loadExtra(getIntent(), "TAB_NAME");
    }

    @Subscribe
    public void onTabChangedEvent(TabChangedEvent tabChangedEvent) {
        // Other tabs' activities receive the same event and ignore it; clearProductTable also
        // triggers reloadOrder.
        if (tabChangedEvent.getCurrentTab().equals(currentTabName)) {
            clearProductTable();
            showKeyboard(getWindow().getContext(), filterTextView);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        progressDialog = postServiceHandler.createProgressDialog(this);
    }

    /**
     * Rebuilds the screen from the order in userContext; with no order it alerts and returns
     * before any listener is set. Each call replaces the earlier listeners. The filter listener
     * captures the price list id as it is now, so a later price list change is only used after the
     * next reload.
     */
    private void reloadOrder() {
        Orders currentOrder = userContext.getCurrentOrder();

        if (currentOrder == null) {
            userFeedback.alert(R.string.error_empty_order);
            return;
        }
        final Long priceListId = currentOrder.getPriceList().getId();
        Boolean coursesAllowed = posPreferences.isCoursesAllowed();

        lastProductCourseButton.setVisibility(coursesAllowed ? View.VISIBLE : View.GONE);

        final Activity currentActivity = this;

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String filterName = filterTextView.getText().toString();
                filterProducts(filterName, priceListId);
                hideKeyboard(currentActivity, filterTextView);
            }
        });
        // A long press empties the table, which also reloads the order, then makes the field
        // editable and empties it for a new search.
        filterTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                clearProductTable();
                filterTextView.setInputType(InputType.TYPE_CLASS_TEXT);
                filterTextView.setFocusable(true);
                filterTextView.setText("");
                showKeyboard(currentActivity, filterTextView);
                return true;
            }
        });


        lastProductCourseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                courseMenu();
            }
        });

        Boolean holdMode = posPreferences.isHoldModeAllowed();
        // The label follows the order's hold state even when preferences hide the button.
        refreshAfterChangeHoldMode(currentOrder.isHoldMode());
        holdModeButton.setVisibility(holdMode ? View.VISIBLE : View.GONE);
        holdModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order is read from userContext at click time rather than captured at reload,
                // so the latest stored order is used.
                final String authorization = posPreferences.getUserAuthHeader().get();
                final Orders currentOrder = userContext.getCurrentOrder();

                changeHoldMode(authorization, currentOrder.getId());
            }
        });

        // A long press offers a course list for printing held items instead of toggling hold mode.
        holdModeButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final String authorization = posPreferences.getUserAuthHeader().get();
                final Orders currentOrder = userContext.getCurrentOrder();
                getPrintHoldMenuItems(authorization, currentOrder.getId());
                return true;
            }
        });

        productFooterPanel(currentOrder);
    }

    /**
     * Asks the server to change the order's hold mode; on success the returned order replaces the
     * one in userContext and the button label is updated from it. bindActivity ties delivery of
     * the result to this activity's lifecycle.
     */
    private void changeHoldMode(String authorization, Long orderId) {

        AppObservable.bindActivity(this, postService.get().changeHoldMode(authorization, orderId))
                .subscribeOn(ioScheduler)
                .observeOn(mainThreadScheduler)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                    }
                })
                .subscribe(new Action1<Orders>() {
                    @Override
                    public void call(Orders orders) {
                        userContext.setCurrentOrder(orders);
                        refreshAfterChangeHoldMode(orders.isHoldMode());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        userFeedback.error(throwable, R.string.order_change_hold_mode_failure);
                    }
                });
    }

    /**
     * Loads the course levels for held items, appends a synthetic entry to the returned list, and
     * shows the list; the chosen entry is then sent to printoutHoldItems.
     */
    private void getPrintHoldMenuItems(final String authorization, final Long orderId) {

        AppObservable.bindActivity(this, postService.get().printHoldItemsLevels(authorization, orderId))
                .subscribeOn(ioScheduler)
                .observeOn(mainThreadScheduler)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                    }
                })
                .subscribe(new Action1<List<Course>>() {
                    @Override
                    public void call(final List<Course> courses) {
                        // id -2 stands for "all items"
                        courses.add(new Course(-2, localeStringFactory.fetchResource(R.string.context_menu_all_items), 100));
                        userFeedback.listUnrestrictedDialog(courses, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is a position in the same list the dialog showed, so the
                                // appended entry maps back to the id -2 course.
                                Course selectedCourse = courses.get(which);
                                printoutHoldItems(authorization, orderId, selectedCourse);
                            }
                        });
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        userFeedback.error(throwable, R.string.order_change_hold_mode_failure);
                    }
                });
    }

    /**
     * Chooses the print scope from the course id: -1 asks for item level with the given order id,
     * -2 for everything, and any other id for one course by its value. For example, a course with
     * id 3 and value v yields (null, v, "SLIJED").
     */
    private PrintHoldItem getPrintHoldItem(Long orderid, Course selectedCourse) {
        if (selectedCourse.getId() == -1) {
            return new PrintHoldItem(orderid, null, "STAVKA");
        } else if (selectedCourse.getId() == -2) {
            return new PrintHoldItem(null, null, "ALL");
        } else {
            return new PrintHoldItem(null, selectedCourse.getValue(), "SLIJED");
        }
    }

    private void printoutHoldItems(final String authorization, final Long orderId, final Course selectedCourse) {

        // The order id travels to the service call itself; getPrintHoldItem is given null here, so
        // even the -1 case builds an item with a null order id.
        PrintHoldItem printHoldItem = getPrintHoldItem(null, selectedCourse);

        AppObservable.bindActivity(this, postService.get().printHoldItems(authorization, orderId, printHoldItem))
                .subscribeOn(ioScheduler)
                .observeOn(mainThreadScheduler)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                    }
                })
                .subscribe(new Action1<Orders>() {
                    @Override
                    public void call(Orders orders) {
                        // Only the stored order is updated; the hold label and footer are not
                        // redrawn here.
                        userContext.setCurrentOrder(orders);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        userFeedback.error(throwable, R.string.order_change_hold_mode_failure);
                    }
                });
    }

    /**
     * Produces "(H) ON" or "(H) OFF".
     */
    private void refreshAfterChangeHoldMode(boolean holdMode) {
        String label = holdMode ? "ON" : "OFF";
        holdModeButton.setText("(H) " + label);
    }

    /**
     * Opens a course picker; the predicate writes the picked course into the current order, stores
     * it back in userContext and shows the course label on the footer button.
     */
    private void courseMenu() {
        new RegularProductLineItem()
                .setCurrentCourse(posPreferences.getUserAuthHeader().get(), posPreferences.getPosAndroidIpAddress().or(""), this, new Predicate<Course>() {
                    @Override
                    public boolean apply(Course courseFromPicker) {
                        Orders currentOrder = userContext.getCurrentOrder();
                        currentOrder.setCurrentCourse(courseFromPicker);
                        userContext.setCurrentOrder(currentOrder);
                        lastProductCourseButton.setText(courseFromPicker.getLabel());
                        return false;
                    }
                }, lineItemHelper);
    }

    /**
     * Runs a name search against the service for the stored IP address, or an empty address when
     * none is stored. Before any result arrives it shows progress, removes old rows and rebinds
     * the table layout.
     */
    private void filterProducts(String filterName, final Long priceListId) {
        final String authorization = posPreferences.getUserAuthHeader().get();
        ProductFilter productFilter = new ProductFilter();
        productFilter.setNameFilter(filterName);

        String ipAddress = posPreferences.getPosAndroidIpAddress().or("");
        PostService service = dynamicServiceFactory.createService(ipAddress, PostService.class);
        listProductsSubscription = AppObservable.bindActivity(this, service.searchProducts(authorization, priceListId, productFilter))
                .subscribeOn(ioScheduler)
                .observeOn(mainThreadScheduler)
                .defaultIfEmpty(Collections.<Product>emptyList())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        postServiceHandler.startProgressDialog(progressDialog);
                        productsTable.removeAllViews();
                        orderProductsTable.setTableLayout(productsTable);
                    }
                })
                .subscribe(new Action1<List<Product>>() {
                    @Override
                    public void call(final List<Product> productList) {
                        postServiceHandler.stopProgressDialog(progressDialog);
                        // The listeners must be set before createTable, because each row takes
                        // them as it is built. Both close over this productList, so a row index
                        // maps into it.
                        orderProductsTable.setClickRowListener(getClickRowListener(productList, authorization));
                        orderProductsTable.setLongPressRowListener(getLongPressListener(productList, authorization));
                        orderProductsTable.createTable(productList);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        postServiceHandler.stopProgressDialog(progressDialog);
                        // Removes any rows already added so that no partial result stays on
                        // screen.
                        productsTable.removeAllViews();
                        userFeedback.error(throwable, R.string.error_fetching_products);
                    }
                });
    }

    /**
     * Click listener for product rows. The IP address is read when the listener is built, while
     * the current order is read on each click. The selected row is used directly as an index into
     * productList.
     */
    private DefaultTablesFactory.CurrentRowListener getClickRowListener(final List<Product> productList, final String authorization) {
        final String ipAddress = posPreferences.getPosAndroidIpAddress().get();
        final Activity currentActivity = this;
        return new DefaultTablesFactory.CurrentRowListener() {
            @Override
            public void execute(Integer selectedRow) {
                final Orders currentOrder = userContext.getCurrentOrder();
                Product selectedProduct = productList.get(selectedRow);
                selectedProduct.clickRowListener(selectedProduct, currentActivity, ipAddress, authorization, new Predicate<Orders>() {
                    @Override
                    public boolean apply(Orders input) {
                        // Copies the course of the order as it was before the click onto the
                        // returned order, falling back to the null-course label, then redraws the
                        // footer.
                        input.setCurrentCourse(currentOrder.getCurrentCourse(localeStringFactory.fetchResource(LineItemHelper.NULL_COURSE_LABEL_ID)));
                        productFooterPanel(input);
                        return false;
                    }
                }, productHelper, currentOrder);
            }
        };
    }

    /**
     * Unlike the click listener, this one reads the current order and auth header when it is
     * built, that is when search results arrive, so a press uses the order from that moment.
     */
    private DefaultTablesFactory.CurrentRowListener getLongPressListener(final List<Product> productList, final String authorization) {
        final String ipAddress = posPreferences.getPosAndroidIpAddress().get();
        final String authHeader = posPreferences.getUserAuthHeader().get();
        final Orders currentOrder = userContext.getCurrentOrder();
        final Activity currentActivity = this;
        return new DefaultTablesFactory.CurrentRowListener() {
            @Override
            public void execute(Integer selectedRow) {
                Product selectedProduct = productList.get(selectedRow);
                selectedProduct.longPressListener(selectedProduct, currentActivity, ipAddress, authHeader, new Predicate<Orders>() {
                    @Override
                    public boolean apply(Orders order) {
                        order.setCurrentCourse(currentOrder.getCurrentCourse(localeStringFactory.fetchResource(LineItemHelper.NULL_COURSE_LABEL_ID)));
                        productFooterPanel(order);
                        return true;
                    }
                }, productHelper, currentOrder);
            }
        };
    }

    /**
     * Delegates drawing to the table helper. Its callback stores the changed order and calls
     * reloadOrder, which rewires the buttons and draws this footer again.
     */
    private void productFooterPanel(final Orders currentOrder) {
        orderProductsTable.createPanelFooter(lastProductPanel, lastProductTextView, this, lastProductButton, lastProductCourseButton,
                currentOrder, posPreferences.getPosAndroidIpAddress().get(), posPreferences.getUserAuthHeader().get(), new Predicate<Orders>() {
                    @Override
                    public boolean apply(Orders order) {
                        userContext.setCurrentOrder(order);
                        reloadOrder();
                        return false;
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stays null until the first search, so a screen closed without searching has nothing to
        // unsubscribe.
        if (listProductsSubscription != null) {
            listProductsSubscription.unsubscribe();
        }
        eventBus.unregister(this);
    }

    /**
     * Does nothing until injection has set the table helper. It then empties the filter text and
     * rows, rebinds the layout and reloads the order.
     */
    private void clearProductTable() {
        if (orderProductsTable != null) {
            filterTextView.setText("");
            productsTable.removeAllViews();
            orderProductsTable.setTableLayout(productsTable);
            reloadOrder();
        }
    }

    public Button getFilterButton() {
        return filterButton;
    }

    public TableLayout getProductsTable() {
        return productsTable;
    }

    public void setProductsTable(TableLayout productsTable) {
        this.productsTable = productsTable;
    }

    public TextView getFilterTextView() {
        return filterTextView;
    }

    /**
     * Every registered activity receives card events; only the one whose class name matches the
     * event's source passes the card id to the product helper's pending callback.
     */
    @Subscribe
    public void onCardRead(PrepaidReadEvent prepaidReadEvent) {
        String currentActivityName = getClass().getName();
        if (prepaidReadEvent.getActivityFrom().equals(currentActivityName)) {
            logger.info("Subscribe prepaid " + prepaidReadEvent.getActivityFrom());
            productHelper.executeCallback(prepaidReadEvent.getCardId());
        }
    }

    /**
     * The back key does not just close the screen; the current order is finished through the
     * action bar helper.
     */
    @Override
    public void onBackPressed() {
        actionBarMenuHelper.finishOrder(userContext.getCurrentOrder(),
                posPreferences.getUserAuthHeader().get(),
                posPreferences.getPosAndroidIpAddress().get(),
                this,
                postServiceHandler,
                true);
    }
}
