/*
 * Splits and merges order items on the server for the OrderHelper interface. Each call builds a
 * PostService for the IP address stored in PosPreferences and sends the request with the stored
 * user auth header and the order id. PostServiceHandler then drives the call through four
 * callbacks. Only the result and error callbacks do anything. A result is passed through wrapItem
 * with the caller's local item and then handed to the caller's Predicate. An error is reported
 * through UserFeedback, and the Predicate is not called.
 */
package hr.selsano.post.client.util;

import com.google.common.base.Predicate;
import com.google.inject.Inject;

import hr.taltalix.pos.domain.commons.Tupple;
import hr.taltalix.pos.domain.commons.orderSeparation.OrderHelper;
import hr.taltalix.pos.domain.commons.orderSeparation.VirtualOrder;
import hr.taltalix.pos.domain.commons.orderSeparation.VirtualOrderItem;
import hr.selsano.post.client.PostService;
import hr.selsano.post.client.R;
import hr.selsano.post.client.util.userFeedback.UserFeedback;

import rx.functions.Action0;
import rx.functions.Action1;

public class VirtualOrderHelper implements OrderHelper {

    private PosPreferences posPreferences;
    private DynamicServiceFactory dynamicServiceFactory;
    private PostServiceHandler postServiceHandler;
    private UserFeedback userFeedback;

    @Inject
    public VirtualOrderHelper(PosPreferences posPreferences
            , DynamicServiceFactory dynamicServiceFactory
            , PostServiceHandler postServiceHandler
            , UserFeedback userFeedback) {
        this.posPreferences = posPreferences;
        this.dynamicServiceFactory = dynamicServiceFactory;
        this.postServiceHandler = postServiceHandler;
        this.userFeedback = userFeedback;
    }

    @Override
    public void separateItem(final VirtualOrder virtualOrder, final VirtualOrderItem item, final Double wantedQuantity, final Predicate<Tupple<VirtualOrderItem, VirtualOrderItem>> callback) {
        // A new service proxy is built on every split, so a changed address in PosPreferences
        // takes effect on the next call.
        PostService postService = dynamicServiceFactory.createService(posPreferences.getPosAndroidIpAddress().get(), PostService.class);

        // The requested quantity travels inside the item itself. The caller's item is therefore
        // changed before the request is sent, and it stays changed even if the split fails.
        item.setWantedQuantity(wantedQuantity);
        postServiceHandler.handlePostService(
                postService.splitItem(posPreferences.getUserAuthHeader().get(), virtualOrder.getOrderId(), item),
                new Action0() {
                    @Override
                    public void call() {
                    }
                },
                new Action1<Tupple<VirtualOrderItem, VirtualOrderItem>>() {
                    @Override
                    public void call(Tupple<VirtualOrderItem, VirtualOrderItem> itemTupple) {
                        // Both returned items receive the original item through wrapItem before
                        // the caller sees them. The Predicate's boolean result is ignored.
                        itemTupple.getNewItem().wrapItem(item);
                        itemTupple.getOldItem().wrapItem(item);
                        callback.apply(itemTupple);
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure the caller's Predicate never runs, so any state it would have
                        // updated stays as it was.
                        userFeedback.error(throwable, R.string.item_splitting_failure);
                    }
                },
                new Action0() {
                    @Override
                    public void call() {
                    }
                }
        );
    }

    @Override
    public void mergeItems(final VirtualOrder virtualOrder, final VirtualOrderItem leftItem, VirtualOrderItem rightItem, final Predicate<VirtualOrderItem> callback) {
        PostService postService = dynamicServiceFactory.createService(posPreferences.getPosAndroidIpAddress().get(), PostService.class);
        postServiceHandler.handlePostService(
                postService.mergeItems(posPreferences.getUserAuthHeader().get(), virtualOrder.getOrderId(), Tupple.create(leftItem, rightItem)),
                new Action0() {
                    @Override
                    public void call() {
                    }
                },
                new Action1<VirtualOrderItem>() {
                    @Override
                    public void call(VirtualOrderItem mergedNewLeftItem) {
                        mergedNewLeftItem.wrapItem(leftItem);
                        callback.apply(mergedNewLeftItem);
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        userFeedback.error(throwable, R.string.item_merge_failure);
                    }
                },
                new Action0() {
                    @Override
                    public void call() {
                    }
                }
        );
    }
}
