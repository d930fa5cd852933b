/*
 * Base class for the line-item kinds in an order, holding shared actions that subclasses wire to
 * their row click, long press and footer panel handlers: changing a line item's quantity,
 * attaching a new or existing comment, and removing the item. Each action gets its input from a
 * UserFeedback dialog, builds a PostService for the given ipAddress through DynamicServiceFactory,
 * and passes the request to PostServiceHandler.handlePostService with a success handler and a
 * Throwable handler. On success, the updated Orders goes to the caller's Predicate callback. On
 * failure, a message resolved from the throwable and a string resource is shown with
 * userFeedback.error. UserFeedback and LocaleStringFactory come through the constructor, while the
 * service factory and handler arrive by setter injection, so the protected helpers need those
 * setters to have run first.
 */
package hr.selsano.post.client.util.LineItemTypes;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;

import com.google.common.base.Predicate;
import com.google.inject.Inject;

import hr.taltalix.pos.domain.commons.Comment;
import hr.taltalix.pos.domain.commons.LineItem;
import hr.taltalix.pos.domain.commons.Message;
import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.Product;
import hr.taltalix.pos.domain.commons.value.Money;
import hr.selsano.post.client.PostService;
import hr.selsano.post.client.R;
import hr.selsano.post.client.util.DynamicServiceFactory;
import hr.selsano.post.client.util.LocaleStringFactory;
import hr.selsano.post.client.util.PostServiceHandler;
import hr.selsano.post.client.util.UserFeedback;

import java.math.BigDecimal;
import java.util.List;

import rx.functions.Action0;
import rx.functions.Action1;

public abstract class AbstractLineItem extends LineItem {

    /**
     * Null until setter injection runs after construction, and every helper below calls
     * createService on it.
     */
    private DynamicServiceFactory dynamicServiceFactory;
    private PostServiceHandler postServiceHandler;
    protected final UserFeedback userFeedback;
    protected final LocaleStringFactory localeStringFactory;
    private Product product;

    @Inject
    public void setDynamicServiceFactory(DynamicServiceFactory dynamicServiceFactory) {
        this.dynamicServiceFactory = dynamicServiceFactory;
    }

    @Inject
    public void setPostServiceHandler(PostServiceHandler postServiceHandler) {
        this.postServiceHandler = postServiceHandler;
    }

    @Inject
    public AbstractLineItem(UserFeedback userFeedback, LocaleStringFactory localeStringFactory) {
        this.userFeedback = userFeedback;
        this.localeStringFactory = localeStringFactory;
    }

    /**
     * Each subclass supplies its own price text; formatPrice below is a shared formatting helper
     * it can call.
     */
    public abstract String getFormatedPriceString(BigDecimal price);

    /**
     * UI hooks each subclass implements; they receive the authorization and ipAddress that the
     * helpers below forward to PostService, and a callback that the helpers invoke with the
     * updated Orders.
     */
    public abstract void clickRowListener(final  Product product, final Activity activity, final String authorization, final String ipAddress, Predicate<Orders> callback);

    public abstract boolean longPressListener(final Orders currentOrder, final Activity activity, final String authorization, final String ipAddress, final LineItem lineItem, Predicate<Orders> callback);

    public abstract void footerPanelClickListener(final Orders currentOrder, final Activity activity, final String authorization, final String ipAddress, final LineItem lineItem, Predicate<Orders> callback);

    public abstract boolean footerPanelLongPressListener(Orders currentOrder, Activity activity, String authorization, String ipAddress, LineItem lineItem, Predicate<Orders> callback);

    /**
     * Wraps the amount with Money.hrk and returns its toPlainNumberString form.
     */
    protected String formatPrice(BigDecimal price) {
        return Money.hrk(price).toPlainNumberString();
    }

    /**
     * Opens the quantity selector, and only after a value is chosen sends the change to the
     * server; the callback receives the Orders returned by changeItemQuantity.
     */
    protected void changeItemQuantity(final Orders currentOrder, final LineItem lineItem, final Activity activity, final String authorization, final String ipAddress, final Predicate<Orders> callback) {
        userFeedback.showQuantitySelectorDialog(new Predicate<Double>() {
            @Override
            public boolean apply(Double input) {
                // The new quantity is written into the caller's LineItem object before the request
                // is sent, because that object is the request body; the local object keeps the new
                // value even if the request then fails.
                lineItem.setQuantity(input);
                Log.i("QUA", "apply: " + input);
                // The order id is read when the dialog is confirmed, not when it was opened.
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
     * Sends the whole LineItem together with its id to changeItemQuantity; success forwards the
     * returned Orders to callback, and a Throwable produces an error built from
     * failed_change_item_quantity.
     */
    private void changeItemQuantityService(final String authorization, String ipAddress, final Activity activity, Long orderId, LineItem lineItem, final Predicate<Orders> callback) {
        // A PostService is created for ipAddress on every call rather than kept in a field, so
        // each request goes to the address passed in.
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

    /**
     * Two-step flow: the typed text is first saved as a new Comment, then that comment is attached
     * to the line item by createNewCommentService.
     */
    protected void createNewComment(final Orders currentOrder, final LineItem lineItem, final Activity activity, final String authorization, final String ipAddress, final Predicate<Orders> callback) {
        userFeedback.showNewCommentDialog(new Predicate<String>() {
            @Override
            public boolean apply(String input) {
                // Only the value is set on the new Comment; its other fields are left as the
                // Comment constructor leaves them.
                Comment comment = new Comment();
                comment.setValue(input);
                createNewCommentService(authorization, ipAddress, activity, comment, currentOrder, lineItem, callback);
                return false;
            }
        });
    }

    /**
     * Attaching happens only inside the postComment success handler, so a failed save shows
     * error_save_comment and never calls changeItemComment.
     */
    private void createNewCommentService(final String authorization, final String ipAddress, final Activity activity, final Comment comment, final Orders order, final LineItem lineItem, final Predicate<Orders> callback) {
        PostService service = dynamicServiceFactory.createService(ipAddress, PostService.class);
        postServiceHandler.handlePostService(service.postComment(authorization, comment), activity,
                new Action0() {
                    @Override
                    public void call() {

                    }
                }, new Action1<Message>() {
                    @Override
                    public void call(Message message) {
                        // The Message returned by postComment is not read; the local comment
                        // object built in createNewComment is what gets attached.
                        addCommentToItemOrder(activity, authorization, order.getId(), lineItem.getId(), ipAddress, comment, callback);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        String errorMessage = postServiceHandler.getThrowableMessage(throwable, R.string.error_save_comment);
                        userFeedback.error(errorMessage);
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                    }
                });
    }

    /**
     * Fetches the existing comments, lists them in a dialog, and attaches the one picked; an error
     * while fetching shows error_fetching_comments and no dialog opens.
     */
    protected void createCommentOrderItem(final String authorization, String ipAddress, final Activity activity, final Orders order, final LineItem lineItem, final Predicate<Orders> callback) {
        PostService service = dynamicServiceFactory.createService(ipAddress, PostService.class);

        postServiceHandler.handlePostService(service.getComments(authorization), activity,
                new Action0() {
                    @Override
                    public void call() {

                    }
                }, new Action1<List<Comment>>() {
                    @Override
                    public void call(final List<Comment> comments) {
                        userFeedback.listUnrestrictedDialog(comments, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Uses the click position as an index into comments, which relies
                                // on the dialog listing the items in the same order as the list it
                                // was given.
                                Comment comment = comments.get(which);
                                addCommentToItemOrder(activity, authorization, order.getId(), lineItem.getId(), ipAddress, comment, callback);
                            }
                        });
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        String errorMessage = postServiceHandler.getThrowableMessage(throwable, R.string.error_fetching_comments);
                        userFeedback.error(errorMessage);
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                    }
                });
    }


    /**
     * Final step shared by both comment paths: changeItemComment with the order and line item ids,
     * then the returned Orders goes to callback.
     */
    protected void addCommentToItemOrder(final Activity activity, String authorization, Long orderId, Long LineItemId, String ipAddress, Comment comment, final Predicate<Orders> callback) {
        PostService service = dynamicServiceFactory.createService(ipAddress, PostService.class);
        postServiceHandler.handlePostService(service.changeItemComment(authorization, orderId, LineItemId, comment), activity,
                new Action0() {
                    @Override
                    public void call() {

                    }
                }, new Action1<Orders>() {
                    @Override
                    public void call(Orders order) {
                        callback.apply(order);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Failures here use order_item_comment_failure, separate from the save and
                        // fetch errors of the earlier steps.
                        String errorMessage = postServiceHandler.getThrowableMessage(throwable, R.string.order_item_comment_failure);
                        userFeedback.error(errorMessage);
                    }
                }, new Action0() {
                    @Override
                    public void call() {

                    }
                });
    }

    /**
     * Asks for confirmation with a localized message, and the delete request is sent only from the
     * dialog's click listener.
     */
    protected void createRemoveOrderItem(final Activity activity, final String authorization, final Long orderId, final Long lineItemId, String ipAddress, final Predicate<Orders> callback) {
        String message = localeStringFactory.fetchResource(R.string.order_item_remove_confirmation);
        // The service is created before the dialog opens and is captured by the listener, so it
        // targets the ipAddress given at this call.
        final PostService service = dynamicServiceFactory.createService(ipAddress, PostService.class);

        userFeedback.dialog(message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                postServiceHandler.handlePostService(service.deleteItemFromOrder(authorization, orderId, lineItemId), activity,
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
                                // Delete failures use the generic error_label resource as the
                                // message source.
                                String errorMessage = postServiceHandler.getThrowableMessage(throwable, R.string.error_label);
                                userFeedback.error(errorMessage);
                            }
                        }, new Action0() {
                            @Override
                            public void call() {
                            }
                        }
                );
            }

        });
    }
}
