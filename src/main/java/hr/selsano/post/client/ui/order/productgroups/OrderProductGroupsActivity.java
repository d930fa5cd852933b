/*
 * Shows the product groups for the current order and keeps a footer panel with the last added
 * product and its course in step with that order. onStart and clearLayout call changeOrder, which
 * stores the order in UserContext, rebuilds the footer and wires the refresh and course buttons.
 * Pressing refresh clears the layout and fetches groups for the order's price list; fetchGroups
 * sets the row listeners and passes the list to OrderProductGroupsTable. The group click listener
 * clears the layout and points OrderProductsTable at the same TableLayout, and a TabChangedEvent
 * from the event bus also clears it.
 */
package hr.selsano.post.client.ui.order.productgroups;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.common.base.Predicate;
import com.google.common.eventbus.Subscribe;

import hr.taltalix.pos.domain.commons.Course;
import hr.taltalix.pos.domain.commons.LineItem;
import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.Product;
import hr.selsano.post.client.PostService;
import hr.selsano.post.client.R;
import hr.selsano.post.client.RoboCustomActivity;
import hr.selsano.post.client.ui.order.TabChangedEvent;
import hr.selsano.post.client.ui.order.products.OrderProductsTable;
import hr.selsano.post.client.util.DefaultTablesFactory;
import hr.selsano.post.client.util.DynamicServiceFactory;
import hr.selsano.post.client.util.LineItemTypes.LineItemHelper;
import hr.selsano.post.client.util.LineItemTypes.RegularProductLineItem;
import hr.selsano.post.client.util.ProductTypes.ProductGroup;
import hr.selsano.post.client.util.ProductTypes.ProductHelper;
import hr.selsano.post.client.util.TablesFactory;
import hr.selsano.post.client.util.UserContext;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import rx.Subscription;
import rx.android.app.AppObservable;
import rx.functions.Action0;
import rx.functions.Action1;

@ContentView(R.layout.order_product_groups_layout)
public class OrderProductGroupsActivity extends RoboCustomActivity {


    @InjectView(R.id.last_product_panel)
    private LinearLayout lastProductPanel;
    @InjectView(R.id.last_product_panel_button)
    private Button lastProductPanelButton;
    @InjectView(R.id.last_added_product_text_view)
    private TextView lastProductTextView;
    @InjectView(R.id.last_product_course_button)
    private Button lastProductCourseButton;

    private ProductHelper productHelper;
    private LineItemHelper lineItemHelper;

    @Inject
    public void setProductHelper(final ProductHelper productHelper) {
        this.productHelper = productHelper;
    }

    @Inject
    public void setLineItemHelper(final LineItemHelper lineItemHelper) {
        this.lineItemHelper = lineItemHelper;
    }

    private TablesFactory tablesFactory;

    @Inject
    public void setTablesFactory(final TablesFactory tablesFactory) {
        this.tablesFactory = tablesFactory;
    }

    private OrderProductGroupsTable orderProductGroupsTable;

    @Inject
    public void setOrderProductGroupsTable(final OrderProductGroupsTable orderProductGroupsTable) {
        this.orderProductGroupsTable = orderProductGroupsTable;
    }

    private OrderProductsTable orderProductsTable;

    @Inject
    public void setOrderProductsTable(final OrderProductsTable orderProductsTable) {
        this.orderProductsTable = orderProductsTable;
    }

    @Inject
    @Override
    public void setUserContext(final UserContext userContext) {
        this.userContext = userContext;
    }

    private UserContext userContext;

    @InjectView(R.id.groups_layout)
    private TableLayout groupsLayout;

    @InjectView(R.id.refresh_button)
    private Button refreshButton;

    private DynamicServiceFactory dynamicServiceFactory;

    @Inject
    public void setDynamicServiceFactory(final DynamicServiceFactory dynamicServiceFactory) {
        this.dynamicServiceFactory = dynamicServiceFactory;
    }

    private Subscription putItemSubscription;

    private Subscription listProductGroupsSubscription;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Registering here lets onTabChangedEvent receive posted TabChangedEvents; groups are not
        // loaded at creation, only when the refresh button is pressed.
        eventBus.register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the footer and button listeners follow whatever order
        // UserContext holds at that moment.
        changeOrder(userContext.getCurrentOrder());
    }

    @Subscribe
    public void onTabChangedEvent(final TabChangedEvent event) {
        clearLayout();
    }

    /**
     * With a null order it alerts and returns, leaving the earlier listeners in place. The price
     * list id is captured now, so refresh keeps using this order's price list until changeOrder
     * runs again.
     */
    private void changeOrder(final Orders currentOrder) {
        final String authHeader = posPreferences.getUserAuthHeader().get();
        if (currentOrder == null) {
            userFeedback.alert(R.string.error_empty_order);
            return;
        }
        final Long priceListId = currentOrder.getPriceList().getId();
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearLayout();
                fetchGroups(authHeader, priceListId);
            }
        });
        // Writing the order back makes it the value later getCurrentOrder calls return; this
        // matters when the order comes from the footer callback instead of from UserContext.
        userContext.setCurrentOrder(currentOrder);
        productFooterPanel(currentOrder);
        lastProductCourseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                courseMenu();
            }
        });
    }

    /**
     * A new RegularProductLineItem serves only to run setCurrentCourse; the predicate it receives
     * sets the chosen course on the order in UserContext and shows the course's listed name on the
     * course button. The IP address falls back to an empty string when none is stored.
     */
    private void courseMenu() {
        final LineItem lineItem = new RegularProductLineItem();
        final String authHeader = posPreferences.getUserAuthHeader().get();
        final String ip = posPreferences.getPosAndroidIpAddress().or("");
        final PostService service = dynamicServiceFactory.createService(ip, PostService.class);
        lineItem.setCurrentCourse(authHeader, ip, this, new Predicate<Course>() {
            @Override
            public boolean apply(final Course input) {
                final Orders order = userContext.getCurrentOrder();
                order.setCurrentCourse(input);
                userContext.setCurrentOrder(order);
                lastProductCourseButton.setText(input.getListedName());
                return false;
            }
        }, lineItemHelper);
    }

    /**
     * The request runs on the io scheduler, results are handled on the main thread, and
     * AppObservable.bindActivity ties the stream to this activity. When the subscription starts,
     * the layout is emptied and handed to the groups table so rows go into a fresh table. If the
     * request completes without emitting, defaultIfEmpty supplies an empty list and the table is
     * built with no rows. Errors are reported through userFeedback with the fetch error message.
     */
    private void fetchGroups(final String authHeader, final Long priceListId) {
        listProductGroupsSubscription = AppObservable.bindActivity(this, postService.get().listProductGroups(authHeader, priceListId))
                .subscribeOn(ioScheduler)
                .observeOn(mainThreadScheduler)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        groupsLayout.removeAllViews();
                        orderProductGroupsTable.setTableLayout(groupsLayout);
                    }
                })
                .defaultIfEmpty(Collections.<ProductGroup>emptyList())
                .subscribe(new Action1<List<ProductGroup>>() {
                    @Override
                    public void call(final List<ProductGroup> productGroups) {
                        // Both listeners have to be set before createTable, because each row wraps
                        // the listener value held when the row is built.
                        orderProductGroupsTable.setClickRowListener(getGroupsClickRowListener(productGroups, authHeader));
                        orderProductGroupsTable.setLongPressRowListener(getProductLongPressListener());
                        orderProductGroupsTable.createTable(productGroups);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(final Throwable throwable) {
                        userFeedback.error(throwable, R.string.error_fetching_product_groups);
                    }
                });
    }

    /**
     * Uses the number the row listener passes as an index into the list from this fetch, captured
     * in the closure.
     */
    private DefaultTablesFactory.CurrentRowListener getGroupsClickRowListener(final List<ProductGroup> productGroups, final String authHeader) {
        return new DefaultTablesFactory.CurrentRowListener() {
            @Override
            public void execute(final Integer currentRow) {
                final ProductGroup productGroup = productGroups.get(currentRow);
                createProductListFromGroup(productGroup);
            }
        };
    }

    /**
     * Clears the groups view, then reuses the same TableLayout for the products table.
     */
    private void createProductListFromGroup(final ProductGroup currentProductGroup) {
        clearLayout();
        final String authHeader = posPreferences.getUserAuthHeader().get();
        orderProductsTable.setTableLayout(groupsLayout);
    }

    /**
     * Reads the order from UserContext at click time and lets the chosen product handle the click.
     * Its callback copies that order's current course onto the order it gets back, passing the
     * localized NULL_COURSE_LABEL_ID string to getCurrentCourse, then redraws the footer.
     */
    private DefaultTablesFactory.CurrentRowListener getProductClickRowListener(final List<? extends Product> product, final String authHeader) {
        final String ip = posPreferences.getPosAndroidIpAddress().get();
        final Orders order = userContext.getCurrentOrder();
        final Activity currentActivity = this;
        return new DefaultTablesFactory.CurrentRowListener() {
            @Override
            public void execute(final Integer currentRow) {
                final Orders currentOrder = userContext.getCurrentOrder();
                final Product selectedProduct = product.get(currentRow);
                selectedProduct.clickRowListener(selectedProduct, currentActivity, ip, authHeader, new Predicate<Orders>() {
                    @Override
                    public boolean apply(final Orders input) {
                        input.setCurrentCourse(currentOrder.getCurrentCourse(localeStringFactory.fetchResource(LineItemHelper.NULL_COURSE_LABEL_ID)));
                        productFooterPanel(input);
                        return false;
                    }
                }, productHelper, currentOrder);
            }
        };
    }

    /**
     * Long-pressing a group row runs no action.
     */
    private DefaultTablesFactory.CurrentRowListener getProductLongPressListener() {
        return new DefaultTablesFactory.CurrentRowListener() {
            @Override
            public void execute(final Integer currentRow) {
            }
        };
    }

    /**
     * Unlike the click listener, this one captures the current order when the listener is created,
     * so the course copied in the callback comes from that earlier order.
     */
    private DefaultTablesFactory.CurrentRowListener getProductLongPressListener(final List<? extends Product> product, final String authHeader) {
        final String ip = posPreferences.getPosAndroidIpAddress().get();
        final String userAuthHeader = posPreferences.getUserAuthHeader().get();
        final Orders currentOrder = userContext.getCurrentOrder();
        final Activity currentActivity = this;
        return new DefaultTablesFactory.CurrentRowListener() {
            @Override
            public void execute(final Integer currentRow) {
                final Product selectedProduct = product.get(currentRow);
                selectedProduct.longPressListener(selectedProduct, currentActivity, ip, userAuthHeader, new Predicate<Orders>() {
                    @Override
                    public boolean apply(final Orders input) {
                        input.setCurrentCourse(currentOrder.getCurrentCourse(localeStringFactory.fetchResource(LineItemHelper.NULL_COURSE_LABEL_ID)));
                        productFooterPanel(input);
                        return true;
                    }
                }, productHelper, currentOrder);
            }
        };
    }

    /**
     * The footer is built from the given order plus the stored IP address and auth header. When
     * the footer reports an order back, changeOrder runs with it, which stores it and rebuilds the
     * footer and button listeners.
     */
    private void productFooterPanel(final Orders currentOrder) {
        orderProductsTable.createPanelFooter(lastProductPanel, lastProductTextView, this, lastProductPanelButton, lastProductCourseButton, currentOrder, posPreferences.getPosAndroidIpAddress().get(), posPreferences.getUserAuthHeader().get(), new Predicate<Orders>() {
            @Override
            public boolean apply(final Orders input) {
                changeOrder(input);
                return false;
            }
        });
    }

    /**
     * Does nothing while groupsLayout is null. Otherwise it first refreshes the order state
     * through changeOrder, then empties the table, points the groups table at it again and hides
     * the soft keyboard for the focused view.
     */
    private void clearLayout() {
        if (groupsLayout != null) {
            changeOrder(userContext.getCurrentOrder());
            groupsLayout.removeAllViews();
            orderProductGroupsTable.setTableLayout(groupsLayout);
            hideKeyboard(this, getCurrentFocus());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks are needed because each subscription exists only once its stream has
        // been started.
        if (putItemSubscription != null)
            putItemSubscription.unsubscribe();
        if (listProductGroupsSubscription != null)
            listProductGroupsSubscription.unsubscribe();
    }
}
