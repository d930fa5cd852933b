/*
 * Opens an order screen as four tabs, each hosting its own activity, and keeps the order as the
 * current order in the user context. onCreate reads the order from the launching intent and stops
 * with an error message if there is none. It then builds the tabs, styles them and selects the
 * requested tab. Each later tab switch is posted on the event bus as a TabChangedEvent for other
 * components to react to.
 */
package hr.selsano.post.client.ui.order;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.common.eventbus.EventBus;

import hr.taltalix.pos.domain.commons.Orders;
import hr.selsano.post.client.R;
import hr.selsano.post.client.ui.order.menu.MenuItemsActivity;
import hr.selsano.post.client.ui.order.payment.OrderNewActivity;
import hr.selsano.post.client.ui.order.productgrid.OrderProductGridActivity;
import hr.selsano.post.client.ui.order.products.OrderProductsActivity;
import hr.selsano.post.client.util.IntentFactory;
import hr.selsano.post.client.util.LocaleStringFactory;
import hr.selsano.post.client.util.ProductTypes.ProductHelper;
import hr.selsano.post.client.util.UserContext;
import hr.selsano.post.client.util.userFeedback.UserFeedback;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import roboguice.activity.RoboTabActivity;
import roboguice.inject.ContentView;

@ContentView(R.layout.order_tab_layout)
public class OrderTabsActivity extends RoboTabActivity {

    /**
     * These indices only hold because onCreate adds the tabs in exactly this order (grid, filter,
     * order, menu). Changing one means changing the addTab sequence too.
     */
    public static final Integer PRODUCT_GRID_TAB_INDEX = 0;
    public static final Integer PRODUCT_FILTER_TAB_INDEX = 1;
    public static final Integer ORDER_TAB_INDEX = 2;
    public static final Integer MENU_TAB_INDEX = 3;


    private EventBus eventBus;
    private IntentFactory intentFactory;
    private LocaleStringFactory localeStringFactory;
    private ProductHelper productHelper;
    private UserContext userContext;
    private UserFeedback userFeedback;
    protected final Logger logger = LoggerFactory.getLogger(getClass());

    @Inject
    public void setEventBus(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    @Inject
    public void setIntentFactory(IntentFactory intentFactory) {
        this.intentFactory = intentFactory;
    }

    @Inject
    public void setLocaleStringFactory(LocaleStringFactory localeStringFactory) {
        this.localeStringFactory = localeStringFactory;
    }

    @Inject
    public void setUserFeedback(UserFeedback userFeedback) {
        this.userFeedback = userFeedback;
    }

    @Inject
    public void setUserContext(UserContext userContext) {
        this.userContext = userContext;
    }

    @Inject
    public void setProductHelper(ProductHelper productHelper) {
        this.productHelper = productHelper;
    }

    /**
     * super.onCreate runs first, before any injected collaborator is used.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Orders order = (Orders) intentFactory.loadExtra(getIntent(), "ORDER");

        // Without an order there is nothing to show, so the user sees an error and the activity
        // finishes; the return keeps the tab setup from running on a finishing activity.
        if (order == null) {
            userFeedback.error(R.string.error_empty_order);
            finish();
            return;
        }

        userContext.setCurrentOrder(order);

        // An intent without a "TAB" extra falls back to the product grid tab below.
        Integer tabIndex = (Integer) intentFactory.loadExtra(getIntent(), "TAB");

        // The specs are built in a different order than they are added; only the addTab order
        // below decides each tab's index.
        TabHost.TabSpec tabOrders = getOrderTab();
        TabHost.TabSpec tabBasket = getProductGrid();
        TabHost.TabSpec tabFilters = getProductsTab();
        TabHost.TabSpec tabMenu = getMenuTab();
        TabHost tabHost = getTabHost();

        tabHost.addTab(tabBasket);
        tabHost.addTab(tabFilters);
        tabHost.addTab(tabOrders);
        tabHost.addTab(tabMenu);

        // Styling goes by child index, so it has to come after all four tabs are added, or
        // getChildAt would return nothing.
        setTabLayout(tabHost, PRODUCT_GRID_TAB_INDEX);
        setTabLayout(tabHost, PRODUCT_FILTER_TAB_INDEX);
        setTabLayout(tabHost, ORDER_TAB_INDEX);
        setTabLayout(tabHost, MENU_TAB_INDEX);

        // With no extra, or an extra holding 2, this selects the grid or the order tab
        // respectively.
        tabHost.setCurrentTab(tabIndex != null ? tabIndex : PRODUCT_GRID_TAB_INDEX);

        // The listener is attached after the initial setCurrentTab, so the first selection posts
        // no event; only user-driven switches reach the bus.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // The tab id here is the tag given in createTab, which is the tab's label text.
                logger.info("TAB ID -> " + tabId);

                TabChangedEvent tabChangedEvent = TabChangedEvent.create();
                tabChangedEvent.setCurrentTab(tabId);

                eventBus.post(tabChangedEvent);
            }
        });



    }

    /**
     * Sets the tab indicator at index to the tab_height dimension (getDimension gives pixels,
     * truncated to int), the selector background and 16sp title text. The index must belong to a
     * tab already added.
     */
    private void setTabLayout(TabHost tabHost, Integer index) {
        tabHost.getTabWidget().getChildAt(index).getLayoutParams().height = (int) getResources().getDimension(R.dimen.tab_height);
        tabHost.getTabWidget().getChildAt(index).setBackgroundResource(R.drawable.tab_selector);
        // The indicator is expected to contain a TextView with the platform title id; setIndicator
        // with a label and an icon creates such a view.
        TextView tv = (TextView) tabHost.getTabWidget().getChildAt(index).findViewById(android.R.id.title);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    }

    private TabHost.TabSpec getProductsTab() {
        return
                createTab(
                        localeStringFactory.fetchResource(R.string.filter_tab),
                        null,
                        intentFactory.createIntent(OrderProductsActivity.class));
    }

    private TabHost.TabSpec getOrderTab() {
        return
                createTab(
                        localeStringFactory.fetchResource(R.string.order_tab),
                        null,
                        intentFactory.createIntent(OrderNewActivity.class));
    }

    /**
     * The menu tab shows only an icon with an empty label, so its tag and TAB_NAME extra are empty
     * as well.
     */
    private TabHost.TabSpec getMenuTab() {
        return
                createTab(
                        "",
                        getResources().getDrawable(R.drawable.ic_menu),
                        intentFactory.createIntent(MenuItemsActivity.class));
    }

    private TabHost.TabSpec getProductGrid() {
        return
                createTab(
                        localeStringFactory.fetchResource(R.string.products_tab),
                        null,
                        intentFactory.createIntent(OrderProductGridActivity.class));
    }

    /**
     * The label serves as the tab tag, the visible indicator text and the TAB_NAME extra, so two
     * tabs with the same label would share a tag. The extra is put on the intent before the intent
     * becomes the tab's content, so the hosted activity can read its own label.
     */
    private TabHost.TabSpec createTab(String tabLabel, Drawable drawableIcon, Intent tabIntent) {
        TabHost.TabSpec tabSpec = getTabHost().newTabSpec(tabLabel);
        tabSpec.setIndicator(tabLabel, drawableIcon);
        tabIntent.putExtra("TAB_NAME", tabLabel);
        tabSpec.setContent(tabIntent);
        return tabSpec;
    }
}
