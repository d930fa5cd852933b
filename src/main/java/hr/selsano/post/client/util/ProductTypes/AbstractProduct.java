/*
 * Base class for the product kinds shown for ordering; subclasses implement the click, long press
 * and line-item creation hooks and call the shared helpers here. putItem sends a LineItem to the
 * order whose id UserContext currently holds, stores the returned Orders back into UserContext,
 * and then passes it to the callback. changeItemQuantity follows the same dialog-then-request flow
 * used for line items. LocaleStringFactory and UserFeedback come through the constructor, while
 * the other dependencies arrive through @Inject setters after construction.
 */
package hr.selsano.post.client.util.ProductTypes;

import android.app.Activity;
import android.util.Log;

import com.google.common.base.Predicate;
import com.google.inject.Inject;

import hr.taltalix.pos.domain.commons.LineItem;
import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.Product;
import hr.taltalix.pos.domain.commons.value.Money;
import hr.selsano.post.client.PostService;
import hr.selsano.post.client.R;
import hr.selsano.post.client.util.DynamicServiceFactory;
import hr.selsano.post.client.util.LocaleStringFactory;
import hr.selsano.post.client.util.PosPreferences;
import hr.selsano.post.client.util.PostServiceHandler;
import hr.selsano.post.client.util.UserContext;
import hr.selsano.post.client.util.UserFeedback;

import java.math.BigDecimal;

import javax.inject.Provider;

import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;

public abstract class AbstractProduct extends Product {

    private DynamicServiceFactory dynamicServiceFactory;
    protected Provider<PostService> postService;
    private PostServiceHandler postServiceHandler;
    protected final LocaleStringFactory localeStringFactory;
    private Subscription putItemSubscription;
    private UserContext userContext;
    protected Orders currentOrder;
    private ProductTypeHandler productTypeHandler;
    private PosPreferences posPreferences;
    protected final UserFeedback userFeedback;

    @Inject
    public void setProductTypeHandler(ProductTypeHandler productTypeHandler) {
        this.productTypeHandler = productTypeHandler;
    }

    @Inject
    public void setDynamicServiceFactory(DynamicServiceFactory dynamicServiceFactory) {
        this.dynamicServiceFactory = dynamicServiceFactory;
    }

    @Inject
    public void setPostService(Provider<PostService> postService) {
        this.postService = postService;
    }

    @Inject
    public void setPostServiceHandler(PostServiceHandler postServiceHandler) {
        this.postServiceHandler = postServiceHandler;
    }

    @Inject
    public void setUserContext(UserContext userContext) {
        this.userContext = userContext;
    }

    /**
     * Only the two final fields are set here; putItem and changeItemQuantityService rely on the
     * setter-injected fields being filled before they run.
     */
    @Inject
    public AbstractProduct(LocaleStringFactory localeStringFactory, UserFeedback userFeedback) {
        this.localeStringFactory = localeStringFactory;
        this.userFeedback = userFeedback;
    }

    public abstract String getFormatedPriceString(BigDecimal price);

    /**
     * Hooks a subclass implements; each receives the authorization and ipAddress it forwards to
     * the helpers below, plus the callback that gets the updated Orders.
     */
    public abstract void clickRowListener(Product product, Activity activity, String authorization, String ipAddress, final Predicate<Orders> callback);

    public abstract boolean longPressListener(final Product product, Activity activity, String authorization, String ipAddress, final Predicate<Orders> callback);

    public abstract void createLineItem(Product product, Activity activity, String authorization, String ipAddress, final Predicate<Orders> callback);

    /**
     * The target order id is taken from userContext when the request is built, so the item goes to
     * whichever order is current at that moment; failures show failed_to_add_item_to_order.
     */
    protected void putItem(LineItem lineItem, final Activity activity, String ipAddress, String authHeader, final Predicate<Orders> callback) {
        PostService service = dynamicServiceFactory.createService(ipAddress, PostService.class);
        postServiceHandler.handlePostService(service.putItemToOrder(authHeader, userContext.getCurrentOrderId(), lineItem), activity, new Action0() {
            @Override
            public void call() {

            }
        }, new Action1<Orders>() {
            @Override
            public void call(Orders orders) {
                // userContext is updated before callback runs, so anything the callback reads from
                // userContext already matches the returned order.
                userContext.setCurrentOrder(orders);
                callback.apply(orders);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                String errorMessage = postServiceHandler.getThrowableMessage(throwable, R.string.failed_to_add_item_to_order);
                userFeedback.error(errorMessage);
            }
        }, new Action0() {
            @Override
            public void call() {
            }
        });
    }

    /**
     * Wraps the amount with Money.hrk and returns its toPlainNumberString text.
     */
    protected String formatProce(BigDecimal price) {
        return Money.hrk(price).toPlainNumberString();
    }

    /**
     * The chosen quantity is written into the given LineItem first, then that object is sent as
     * the body of changeItemQuantity together with the order id read at confirmation time.
     */
    protected void changeItemQuantity(final Orders currentOrder, final LineItem lineItem, final Activity activity, final String authorization, final String ipAddress, final Predicate<Orders> callback) {
        userFeedback.showQuantitySelectorDialog(new Predicate<Double>() {
            @Override
            public boolean apply(Double input) {
                lineItem.setQuantity(input);
                Log.i("QUA", "apply: " + input);
                Long orderId = currentOrder.getId();
                changeItemQuantityService(authorization, ipAddress, activity, orderId, lineItem, new Predicate<Orders>() {
                    @Override
                    public boolean apply(Orders input) {
                        callback.apply(input);
                        return false;
                    }
                });
                return true;
            }
        });
    }

    /**
     * A new PostService for ipAddress is built per call; success hands the returned Orders to
     * callback, and a Throwable shows a message derived with failed_change_item_quantity.
     */
    private void changeItemQuantityService(final String authorization, String ipAddress, final Activity activity, Long orderId, LineItem lineItem, final Predicate<Orders> callback) {
        PostService service = dynamicServiceFactory.createService(ipAddress, PostService.class);
        postServiceHandler.handlePostService(service.changeItemQuantity(authorization, orderId, lineItem.getId(), lineItem), activity,
                new Action0() {
                    @Override
                    public void call() {

                    }
                }, new Action1<Orders>() {
                    @Override
                    public void call(Orders orders) {
                        callback.apply(orders);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        String errorMessage = postServiceHandler.getThrowableMessage(throwable, R.string.failed_change_item_quantity);
                        userFeedback.error(errorMessage);
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                    }
                });
    }
}
