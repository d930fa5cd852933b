/*
 * Carries out the order actions of an Android client: logout, finishing and paying orders,
 * changing table, guests, price list and remarks, reading paycards and printing messages. Most
 * methods build a PostService for an address through DynamicServiceFactory and pass its Observable
 * to PostServiceHandler.handlePostService together with callbacks. Those callbacks continue the
 * flow by showing UserFeedback dialogs, updating UserContext, printing through PrinterHelper or
 * starting activities through IntentFactory. Multi-step flows chain Guava Predicate callbacks, so
 * each step runs only after the previous request or dialog answers. UserContext is shared state:
 * several responses replace its current order, and the paycard paths read the order id from it.
 */
package hr.selsano.post.client.util.ActionBarMenuList;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.Collections2;
import com.google.common.eventbus.EventBus;

import hr.taltalix.pos.domain.commons.AbstractOrder;
import hr.taltalix.pos.domain.commons.Comment;
import hr.taltalix.pos.domain.commons.Discount;
import hr.taltalix.pos.domain.commons.DiscountResponse;
import hr.taltalix.pos.domain.commons.Message;
import hr.taltalix.pos.domain.commons.NewOrderParameters;
import hr.taltalix.pos.domain.commons.OrderNumberOfGuests;
import hr.taltalix.pos.domain.commons.OrderTable;
import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.PaycardPayment;
import hr.taltalix.pos.domain.commons.Payment;
import hr.taltalix.pos.domain.commons.PaymentType;
import hr.taltalix.pos.domain.commons.Poruka;
import hr.taltalix.pos.domain.commons.PriceList;
import hr.taltalix.pos.domain.commons.ProductGrid;
import hr.taltalix.pos.domain.commons.Remark;
import hr.taltalix.pos.domain.commons.SifraNaziv;
import hr.taltalix.pos.domain.commons.Table;
import hr.taltalix.pos.domain.commons.TableSharing;
import hr.taltalix.pos.domain.commons.UserLogin;
import hr.taltalix.pos.domain.commons.cardReader.TrackDataStringWrapper;
import hr.taltalix.pos.domain.commons.value.Money;
import hr.selsano.post.client.PostService;
import hr.selsano.post.client.R;
import hr.selsano.post.client.ui.order.OrderChangedEvent;
import hr.selsano.post.client.ui.order.OrdersJoinedEvent;
import hr.selsano.post.client.ui.orderslist.OrderListActivity;
import hr.selsano.post.client.ui.orderunion.OrderUnionActivity;
import hr.selsano.post.client.ui.payments.AddressPaymentActivity;
import hr.selsano.post.client.ui.payments.AgencyPaymentActivity;
import hr.selsano.post.client.ui.payments.CardPaymentActivity;
import hr.selsano.post.client.ui.payments.CashPaymentActivity;
import hr.selsano.post.client.ui.payments.GuestPaymentActivity;
import hr.selsano.post.client.ui.payments.MobilePaymentActivity;
import hr.selsano.post.client.ui.payments.OperaPaymentActivity;
import hr.selsano.post.client.ui.payments.PaymentParameters;
import hr.selsano.post.client.ui.payments.ProtelPaymentActivity;
import hr.selsano.post.client.ui.startscreen.StartScreenActivity;
import hr.selsano.post.client.ui.tip.TipActivity;
import hr.selsano.post.client.ui.workingscreen.WorkingScreenActivity;
import hr.selsano.post.client.util.DynamicServiceFactory;
import hr.selsano.post.client.util.ExternalCardReadCommunication;
import hr.selsano.post.client.util.IntentFactory;
import hr.selsano.post.client.util.LocaleStringFactory;
import hr.selsano.post.client.util.PaymentProvider;
import hr.selsano.post.client.util.PosPreferences;
import hr.selsano.post.client.util.PostServiceHandler;
import hr.selsano.post.client.util.UserContext;
import hr.selsano.post.client.util.paycardinfo.CardPricelistObjectDao;
import hr.selsano.post.client.util.paycardinfo.DataInfo;
import hr.selsano.post.client.util.paycardinfo.PaycardInfoBuilder;
import hr.selsano.post.client.util.paycardinfo.PaycardInfoDao;
import hr.selsano.post.client.util.print.Printer;
import hr.selsano.post.client.util.print.PrinterHelper;
import hr.selsano.post.client.util.retrofitErrors.HttpError;
import hr.selsano.post.client.util.userFeedback.DetailItem;
import hr.selsano.post.client.util.userFeedback.MasterDetailItem;
import hr.selsano.post.client.util.userFeedback.UserFeedback;
import hr.selsano.post.client.util.userFeedback.cardReaders.CardReader;
import hr.selsano.post.client.util.userFeedback.cardReadersEvents.PaycardInfoReadEvent;
import hr.selsano.post.client.util.userFeedback.cardReadersEvents.PaycardPricelistReadEvent;
import hr.selsano.post.client.util.userFeedback.cardReadersEvents.PaycardReadEvent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observable;
import rx.Scheduler;
import rx.functions.Action0;
import rx.functions.Action1;

public class ActionBarMenuHelper {

    private static final Logger logger = LoggerFactory.getLogger("ActionBarMenuHelper.class");

    /**
     * Message identifier that handleHttpError treats as a price-difference warning the user can
     * confirm. Any other identifier is shown as an order-creation error instead.
     */
    private final int PRICE_DIFF_WARNING_CODE = 409;

    protected Scheduler ioScheduler;
    protected Scheduler mainThreadScheduler;
    private PosPreferences posPreferences;
    private UserContext userContext;
    private UserFeedback userFeedback;
    private LocaleStringFactory localeStringFactory;
    private DynamicServiceFactory dynamicServiceFactory;
    private IntentFactory intentFactory;
    private PrinterHelper printerHelper;
    private CardReader cardReader;
    private EventBus eventBus;
    private ExternalCardReadCommunication cardReadCommunication;
    /**
     * Bound once, in the constructor, to the address stored in PosPreferences. getTableFilter and
     * the three message-printing steps use this instance. Every other request builds a fresh
     * service from the httpAddress its caller passes, so only those requests follow a per-call
     * address.
     */
    private PostService postService;


    /**
     * Stores the collaborators and builds postService at once. getPosAndroidIpAddress() is a Guava
     * Optional, so construction throws IllegalStateException when no address has been saved.
     */
    @Inject
    public ActionBarMenuHelper(PosPreferences posPreferences,
                               UserContext userContext,
                               UserFeedback userFeedback,
                               LocaleStringFactory localeStringFactory,
                               DynamicServiceFactory dynamicServiceFactory,
                               IntentFactory intentFactory,
                               PrinterHelper printerHelper,
                               CardReader cardReader,
                               EventBus eventBus,
                               ExternalCardReadCommunication cardReadCommunication) {
        this.posPreferences = posPreferences;
        this.userContext = userContext;
        this.userFeedback = userFeedback;
        this.localeStringFactory = localeStringFactory;
        this.dynamicServiceFactory = dynamicServiceFactory;
        this.intentFactory = intentFactory;
        this.printerHelper = printerHelper;
        this.cardReader = cardReader;
        this.eventBus = eventBus;
        this.cardReadCommunication = cardReadCommunication;
        postService = dynamicServiceFactory.createService(posPreferences.getPosAndroidIpAddress().get(), PostService.class);
    }

    /*********************************************************************************************
     * 1. invalidate current cashier on backend server
     * 2. reset current cashier on front end
     * 3. navigate to firs screen with empty stack
     ********************************************************************************************/
    public void logout(final Activity currentActivity, final String httpAddress, final String userAuthHeader, final PostServiceHandler postServiceHandler) {
        // The logout request goes to the caller's address rather than through the postService
        // field. checkNotNull throws NullPointerException before any request is sent when no user
        // login is held in UserContext.
        PostService postService = dynamicServiceFactory.createService(httpAddress, PostService.class);
        UserLogin currentUserLogin = userContext.getCurrentUserLogin();
        Preconditions.checkNotNull(currentUserLogin);

        postServiceHandler.handlePostService(
                postService.logout(userAuthHeader, currentUserLogin),
                currentActivity,
                true,
                new Action0() {
                    @Override
                    public void call() {
                    }
                },
                new Action1<Message>() {
                    @Override
                    public void call(Message message) {
                        // These steps run only after the server accepted the logout: the toast,
                        // clearing the stored login, then the jump to the start screen. On failure
                        // the login stays set locally and only the error text is shown.
                        userFeedback.shortToast(localeStringFactory.fetchResource(R.string.cashier_logout));
                        userContext.setCurrentUserLogin(null);
                        intentFactory.goToActivityClearActivityStack(StartScreenActivity.class);
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // getThrowableMessage turns the failure into text, with error_logging_out
                        // as the fallback resource. That text is shown as a long toast rather than
                        // as a dialog.
                        String errorMessage = postServiceHandler.getThrowableMessage(throwable, R.string.error_logging_out);
                        userFeedback.longToast(errorMessage);
                    }
                },
                new Action0() {
                    @Override
                    public void call() {
                    }
                });
    }

    /*********************************************************************************************
     * finish order:
     *  1. -> finish order on server
     *  2. -> if closing action is enabled, show success toast and go to order list
     ********************************************************************************************/
    public void finishOrder(final Orders order,
                            final String userAuthHeader,
                            final String httpAddress,
                            final Activity currentActivity,
                            final PostServiceHandler postServiceHandler,
                            final Boolean closingActionEnabled) {
        // The success text is resolved before the request, so the result callback only has to show
        // it.
        final String messageSuccess = localeStringFactory.fetchResource(R.string.finish_order_success);
        PostService postService = dynamicServiceFactory.createService(httpAddress, PostService.class);

        postServiceHandler.handlePostService(
                postService.finishOrder(userAuthHeader, order.getId()),
                currentActivity,
                true,
                new Action0() {
                    @Override
                    public void call() {
                    }
                },
                new Action1<Orders>() {
                    @Override
                    public void call(Orders orders) {

                        // The returned order is not stored anywhere. When closingActionEnabled is
                        // false, a successful finish has no visible effect here. The Boolean is
                        // unboxed by this if, so a null value throws NullPointerException.
                        if (closingActionEnabled) {
                            userFeedback.shortToast(messageSuccess);
                            intentFactory.goToActivityClearActivityStack(OrderListActivity.class);
                        }
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Unlike logout, a failure here goes through userFeedback.error with the
                        // finish-order failure resource, not through a toast.
                        userFeedback.error(throwable, R.string.finish_order_failure);
                    }
                },
                new Action0() {
                    @Override
                    public void call() {
                    }
                });
    }

    /*********************************************************************************************
     * 1. adjust table and number of guests
     ********************************************************************************************/
    public void createOrderParamsDialog(final NewOrderParameters parameters,
                                        final Activity currentActivity,
                                        final String userAuthHeader,
                                        final PostServiceHandler postServiceHandler,
                                        final Predicate<NewOrderParameters> createOrderCallback) {
        // All three flags are read once, before any request. The callbacks below capture them, so
        // later preference changes do not affect an open dialog.
        final Boolean numOfGuestsMandatory = posPreferences.isNumberOfGuestsMandatory();
        final Boolean tableMandatory = posPreferences.isTableMandatory();
        final Boolean chairModeEnabled = posPreferences.isChairModeEnabled();

        // With neither a table nor a guest count required, the order is created straight from the
        // given parameters. No table request is made and no dialog is shown.
        if (!tableMandatory && !numOfGuestsMandatory) {
            createOrderCallback.apply(parameters);
            return;
        }

        // Passing !tableMandatory as isTableIndependent makes getTableFilter skip the request when
        // a table is optional. In that case the dialog gets an empty table list even if graphic
        // tables are enabled.
        getTableFilter(!tableMandatory, currentActivity, userAuthHeader, postServiceHandler, new Predicate<List<Table>>() {
            @Override
            public boolean apply(List<Table> tables) {

                // The dialog's first two callbacks write the chosen table and guest count into
                // this same parameters object. Only the third callback starts order creation, so
                // by then the object carries the user's choices. getNumberOfGuests() must be
                // non-null, because intValue() is called on it.
                userFeedback.showCreateOrderParamsDialog(tables,
                        tableMandatory,
                        chairModeEnabled,
                        parameters.getTableNumber(),
                        new Predicate<OrderTable>() {
                            @Override
                            public boolean apply(OrderTable selectedTableNumber) {
                                // Mutates the caller's NewOrderParameters in place; nothing is
                                // sent to the server at this point.
                                parameters.setTableNumber(selectedTableNumber);
                                return false;
                            }
                        },
                        numOfGuestsMandatory,
                        parameters.getNumberOfGuests().intValue(),
                        new Predicate<Integer>() {
                            @Override
                            public boolean apply(Integer selectedNumOfGuests) {
                                // The dialog yields an Integer, which is widened to long to match
                                // the parameters' guest field.
                                parameters.setNumberOfGuests(selectedNumOfGuests.longValue());
                                return false;
                            }
                        },
                        new Predicate<Integer>() {
                            @Override
                            public boolean apply(Integer index) {
                                // The whole parameters object is handed over. Its table and guest
                                // values are whatever the two earlier callbacks stored, or the
                                // initial values if the user changed neither.
                                createOrderCallback.apply(parameters);
                                return false;
                            }
                        }
                );
                return false;
            }
        });
    }

    /*********************************************************************************************
     * 1. adjust table and number of guests for a currently selected order
     ********************************************************************************************/
    public void adjustTableNumber(final Orders orders, final Activity currentActivity, final String userAuthHeader,
                                  final String httpAddress,
                                  final PostServiceHandler postServiceHandler,
                                  final Predicate<Orders> callback2) {

        final Boolean chairModeEnabled = posPreferences.isChairModeEnabled();
        // Unlike createOrderParamsDialog, isTableIndependent is fixed to false here. The table
        // list is therefore requested whenever graphic tables are enabled, whether or not a table
        // is mandatory.
        getTableFilter(false, currentActivity, userAuthHeader, postServiceHandler, new Predicate<List<Table>>() {
            @Override
            public boolean apply(List<Table> tables) {
                // The current table is formatted with the chair-mode flag, and this text goes to
                // the selector. tableMandatory is read when the tables arrive, not when the method
                // is called.
                String tableNumber = orders.getTableNumber().getOrderTableNumberFormatted(chairModeEnabled);
                final Boolean tableMandatory = posPreferences.isTableMandatory();

                userFeedback.showTableSelectorDialog(tables, tableNumber, tableMandatory, chairModeEnabled,
                        new Predicate<OrderTable>() {
                            @Override
                            public boolean apply(OrderTable orderTable) {
                                // The first attempt sends renewOrderTable false.
                                // proceedAdjustTableNumber resends with true only after the user
                                // confirms a price-difference warning.
                                return proceedAdjustTableNumber(orderTable, httpAddress, postServiceHandler,
                                        userAuthHeader, orders, currentActivity, false, callback2);
                            }
                        });
                return false;
            }
        });
    }


    /**
     * Gets tables from backend
     */
    private void getTableFilter(Boolean isTableIndependent, final Activity currentActivity, final String userAuthHeader,
                                final PostServiceHandler postServiceHandler, final Predicate<List<Table>> showFilterDialog) {
        // Both paths end in showFilterDialog. It gets an empty list without any request when
        // tables are optional or graphic tables are off. Otherwise it gets the server's list
        // through the postService field. If that request fails, the predicate is not called and
        // only the error is shown.
        final Boolean graficTables = posPreferences.isGraphicTables();
        if (isTableIndependent || !graficTables) {
            showFilterDialog.apply(Collections.emptyList());
        } else {
            postServiceHandler.handlePostService(postService.getTables(
                            userAuthHeader),
                    currentActivity,
                    true,
                    showFilterDialog::apply,
                    (throwable) -> userFeedback.error(throwable, R.string.error_fetching_tables));
        }
    }

    /**
     * Always returns true; the outcome arrives only through callback. For example, the first call
     * with false gets the PRICE_DIFF_WARNING_CODE warning and the user taps the dialog. The second
     * call, with true, succeeds, and callback receives the updated order. Non-HTTP failures and
     * other HTTP errors show the order-creation error.
     */
    private boolean proceedAdjustTableNumber(final OrderTable tableNumber,
                                             final String httpAddress,
                                             final PostServiceHandler postServiceHandler,
                                             final String userAuthHeader,
                                             final Orders orders,
                                             final Activity currentActivity,
                                             final Boolean renewOrderTable,
                                             final Predicate<Orders> callback) {

        PostService postService = dynamicServiceFactory.createService(httpAddress, PostService.class);
        postServiceHandler.handlePostService(
                postService.putTableToOrder(userAuthHeader, orders.getId(), renewOrderTable, tableNumber),
                currentActivity,
                true,
                new Action0() {
                    @Override
                    public void call() {
                    }
                },
                new Action1<Orders>() {
                    @Override
                    public void call(Orders orders) {
                        // The returned order is stored before callback runs, so code reached from
                        // callback already finds the new order in UserContext.
                        userContext.setCurrentOrder(orders);
                        callback.apply(orders);
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (throwable instanceof HttpError) {
                            HttpError httpError = (HttpError) throwable;
                            handleHttpError(httpError, new Predicate<Boolean>() {
                                @Override
                                public boolean apply(Boolean aBoolean) {
                                    // Repeats the same table, order and callback with
                                    // renewOrderTable true. If that attempt also returns the
                                    // warning, the user is asked again, with no limit on the
                                    // number of rounds.
                                    proceedAdjustTableNumber(tableNumber, httpAddress,
                                            postServiceHandler, userAuthHeader, orders, currentActivity, true, callback);
                                    return true;
                                }
                            });
                        } else {
                            showErrorCreatingOrderDialog(throwable);
                        }
                    }
                },
                new Action0() {
                    @Override
                    public void call() {
                    }
                });
        return true;
    }

    /**
     * The callback is called only for the price-difference identifier, with true, once the user
     * clicks the dialog. For any other identifier it is never called and the generic
     * order-creation error is shown. The comparison is done with equals against the int field.
     */
    public void handleHttpError(HttpError httpError, Predicate<Boolean> callback) {
        Message httpErrorMessage = httpError.getHttpErrorMessage();

        if (httpErrorMessage.getIdentifier().equals(PRICE_DIFF_WARNING_CODE)) {
            userFeedback.dialog(httpErrorMessage.getContent(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.apply(true);
                }
            });
        } else {
            showErrorCreatingOrderDialog(httpError);
        }
    }

    /**
     * Shared display for failed table changes and for HTTP errors other than the price-difference
     * warning. It always uses the error_creating_order resource.
     */
    private void showErrorCreatingOrderDialog(Throwable throwable) {
        userFeedback.error(throwable, R.string.error_creating_order);
    }

    public void adjustNumberOfGuests(final Orders orders,
                                     final Activity currentActivity,
                                     final String userAuthHeader,
                                     final String httpAddress,
                                     final PostServiceHandler postServiceHandler,
                                     final Predicate<Orders> callback) {

        // Nothing is sent until the user picks a number. The dialog receives the order's current
        // count as formatted text and whether a count is mandatory, as the trailing arguments.
        userFeedback.showNumberOfGuestsSelectorDialog(new Predicate<Integer>() {
            @Override
            public boolean apply(Integer integer) {
                // The picked value is widened to long and wrapped by
                // OrderNumberOfGuests.getOrderNumberOfGuests before it is sent for this order's
                // id.
                OrderNumberOfGuests orderNumberOfGuests = OrderNumberOfGuests.getOrderNumberOfGuests(integer.longValue());
                PostService postService = dynamicServiceFactory.createService(httpAddress, PostService.class);
                postServiceHandler.handlePostService(
                        postService.putNumberOfGuestsToOrder(userAuthHeader, orders.getId(), orderNumberOfGuests),
                        currentActivity, true,
                        new Action0() {
                            @Override
                            public void call() {
                            }
                        },
                        new Action1<Orders>() {
                            @Override
                            public void call(Orders orders) {
                                // Same pattern as the table change: the returned order becomes
                                // current first, then callback receives it.
                                userContext.setCurrentOrder(orders);
                                callback.apply(orders);
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                userFeedback.error(throwable, R.string.change_number_of_guests_failure);
                            }
                        },
                        new Action0() {
                            @Override
                            public void call() {
                            }
                        });
                return true;
            }
        }, orders.getNumberOfGuestsFormatted(), posPreferences.isNumberOfGuestsMandatory());
    }


    public void quickPayment(final Activity currentActivity, final Orders order, final String httpAddress,
                             final PostServiceHandler postServiceHandler,
                             final String userAuthHeader,
                             final Printer printer) {
        // Pays the whole order in one request, with no payment choice. After the success toast the
        // server's message is printed. Navigation happens inside the post-print predicate, so it
        // runs only when PrinterHelper invokes it.
        final String messageSuccess = localeStringFactory.fetchResource(R.string.order_paid_success);
        PostService postService = dynamicServiceFactory.createService(httpAddress, PostService.class);
        postServiceHandler.handlePostService(
                postService.orderQuickPayment(userAuthHeader, order.getId()),
                currentActivity,
                true,
                new Action0() {
                    @Override
                    public void call() {
                    }
                },
                new Action1<Message>() {
                    @Override
                    public void call(final Message message) {
                        userFeedback.shortToast(messageSuccess);
                        print(message, printer, new Predicate<Boolean>() {
                            @Override
                            public boolean apply(Boolean aBoolean) {
                                // The tip screen opens only when tips are enabled, were not
                                // already collected before payment, and the server's message
                                // allows a tip. For example, tips on, pre-payment tip off and
                                // canAddTip true lead to TipActivity. Any other combination
                                // replaces the stack with the order list.
                                if (posPreferences.isTipItemEnabled() && !posPreferences.isTipPrePaymentEnabled() && message.canAddTip()) {
                                    // The tip screen receives only the order id, under the RECEIPT
                                    // key, not the order or payment objects.
                                    Intent intent = intentFactory.createIntentParametrized(TipActivity.class, "RECEIPT", order.getId());
                                    intentFactory.goToIntentActivityClearActivityStack(intent);
                                    return false;
                                }

                                intentFactory.goToActivityClearActivityStack(OrderListActivity.class);
                                return false;
                            }
                        }, currentActivity);

                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        userFeedback.error(throwable, R.string.error_quick_payment);
                    }
                },
                new Action0() {
                    @Override
                    public void call() {
                    }
                });
    }

    /****
     * checks if the current cashier has more than 1 tab on the table of the order being paid, if so asks
     * whether to join them and goes to UnionOrders screen
     */
    public void tableSharingOrdersExists(final String httpAddress,
                                         final Activity currentActivity,
                                         final PostServiceHandler postServiceHandler,
                                         final String userAuthHeader,
                                         final OrderTable tableNumber,
                                         final String tabName,
                                         final String paymentType,
                                         final Predicate<Boolean> callback) {
        // An order without a table (NULL_TABLE) needs no union check, so it answers false at once
        // without any request.
        if (!tableNumber.equals(OrderTable.NULL_TABLE)) {

            PostService postService = dynamicServiceFactory.createService(httpAddress, PostService.class);
            // Lists the tabs on the order's table. callback(true) means the user chose to join
            // them, and the union screen is being opened. callback(false) means the caller should
            // go on paying this order on its own.
            postServiceHandler.handlePostService(
                    postService.getTableOrders(userAuthHeader, tableNumber.getTable()),
                    currentActivity,
                    true,
                    new Action0() {
                        @Override
                        public void call() {
                        }
                    },
                    new Action1<List<TableSharing>>() {
                        @Override
                        public void call(List<TableSharing> orders) {

                            // Example: the table has tabs for two waiters, and the current
                            // cashier's entry lists two table orders. The union question is asked.
                            // With one table order, or no entry for the cashier, callback(false)
                            // follows straight away.
                            if (isUnionBeforePaymentNeeded(orders)) {
                                // The listeners follow the order of the labels passed: the first,
                                // paired with the no label, answers false. The second answers true
                                // and then opens the union screen.
                                userFeedback.dialog(localeStringFactory.fetchResource(R.string.chair_mode_union_dialog_message),
                                        localeStringFactory.fetchResource(R.string.dialog_no_label),
                                        localeStringFactory.fetchResource(R.string.dialog_yes_label),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                callback.apply(false);
                                            }
                                        },
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                callback.apply(true);

                                                // OrdersJoinedEvent carries the tab name, payment
                                                // type and table to OrderUnionActivity under
                                                // TABLE_NUMBER. The union screen is started after
                                                // callback(true) has already run.
                                                Intent intent = intentFactory.createIntentParametrized(OrderUnionActivity.class,
                                                        "TABLE_NUMBER",
                                                        OrdersJoinedEvent.newOrderJoinedEvent(tabName, paymentType, tableNumber));
                                                intentFactory.startActivityFromIntent(intent);
                                            }
                                        }
                                );

                            } else {
                                callback.apply(false);
                            }
                        }
                    },
                    new Action1<Throwable>() {
                        // When fetching the tabs fails, nothing is shown and callback is not
                        // called, so the caller receives no answer at all.
                        @Override
                        public void call(Throwable throwable) {
                            /*errors are ignored here*/
                        }
                    },
                    new Action0() {
                        @Override
                        public void call() {
                        }
                    });

        }
        else {
            callback.apply(false);
        }
    }

    /**
     * Keeps the entries whose waiter equals the current cashier. Collections2.filter returns a
     * view, so it is copied into an ArrayList for index access. Only the first matching entry is
     * inspected.
     */
    private Boolean isUnionBeforePaymentNeeded(final List<TableSharing> orders) {
        List<TableSharing> ordersOfCurrentCashier = new ArrayList<>(
                Collections2.filter(orders, new Predicate<TableSharing>() {
                    @Override
                    public boolean apply(TableSharing order) {
                        return userContext.getCurrentCashier().equals(order.getWaiter());
                    }
                })
        );

        // Both conditions are needed, because get(0) on an empty list would throw. A union is
        // suggested when that entry lists more than one table order: two or more gives true, one
        // gives false.
        return !ordersOfCurrentCashier.isEmpty() && ordersOfCurrentCashier.get(0).getTableOrders().size() > 1;
    }

    /*********************************************************************************************
     * 1. -> get filtered payments on server
     * 2. -> fill dialog list with payments from server
     * 3. -> call specific payment dialog*(if required -> card reader*and*pass mock data on save when card
     ********************************************************************************************/
    public void payment(final Activity currentActivity, final Printer printer, final Orders order,
                        final String httpAddress,
                        final String userAuthHeader,
                        final PostServiceHandler postServiceHandler,
                        final String tabFrom) {

        // Entry point with initial parameters. It keeps the current activity open and tries the
        // preferred payment first, then passes through the other overloads. The result is a
        // fiscalized payment listing with no tip percentage.
        payment(currentActivity, printer, order, httpAddress, userAuthHeader, postServiceHandler,
                tabFrom,
                PaymentParameters.createInitialPaymentParameters(), false, true);
    }

    public void changePaymentType(final Activity currentActivity, final Printer printer, final Orders order,
                                  final String httpAddress,
                                  final String userAuthHeader,
                                  final PostServiceHandler postServiceHandler,
                                  final boolean closeCurrentActivity,
                                  final String tabFrom,
                                  ProductGrid selectedTipPercentage) {

        // Same listing, but tryPreferredPaymentFirst is false, so the list dialog always appears
        // even when a preferred payment exists. closeCurrentActivity and the tip percentage come
        // from the caller.
        payment(currentActivity, printer, order, httpAddress, userAuthHeader, postServiceHandler,
                tabFrom,
                PaymentParameters.createInitialPaymentParameters(), closeCurrentActivity, false, selectedTipPercentage);
    }

    public void payment(final Activity currentActivity,
                         final Printer printer,
                         final Orders order,
                         final String httpAddress, String userAuthHeader,
                         final PostServiceHandler postServiceHandler,
                         final String tabFrom,
                         final PaymentParameters paymentParameters,
                         final boolean closeCurrentActivity,
                         boolean tryPreferredPaymentFirst) {
        // Adds a null tip percentage and forwards everything else unchanged.
        payment(currentActivity,printer,order,httpAddress,userAuthHeader,postServiceHandler,
                tabFrom,paymentParameters,closeCurrentActivity,tryPreferredPaymentFirst,null);
    }

        public void payment(final Activity currentActivity,
                                final Printer printer,
                                final Orders order,
                                final String httpAddress, String userAuthHeader,
                                final PostServiceHandler postServiceHandler,
                                final String tabFrom,
                                final PaymentParameters paymentParameters,
                                final boolean closeCurrentActivity,
                                boolean tryPreferredPaymentFirst,
                                ProductGrid selectedTipPercentage) {
        // Fixes fiscalizationRequired to TRUE. Within this class, only potrebnaNadoplata calls the
        // full form below with false.
        payment(currentActivity, printer, order, httpAddress, userAuthHeader, postServiceHandler,
                tabFrom, paymentParameters, closeCurrentActivity, tryPreferredPaymentFirst, Boolean.TRUE,selectedTipPercentage);
    }


        public void payment(final Activity currentActivity,
                         final Printer printer,
                         final Orders order,
                         final String httpAddress, String userAuthHeader,
                         final PostServiceHandler postServiceHandler,
                         final String tabFrom,
                         final PaymentParameters paymentParameters,
                         final boolean closeCurrentActivity,
                         boolean tryPreferredPaymentFirst,
                         Boolean fiscalizationRequired,
                         ProductGrid selectedTipPercentage) {

        // Lists the payments the server offers for this order and fiscalization flag. With
        // tryPreferredPaymentFirst, a payment flagged as preferred is used without asking. The
        // dialog appears only when none is flagged or the flag is off. The tapped row index maps
        // directly to payments.get(which).
        PostService postService = dynamicServiceFactory.createService(httpAddress, PostService.class);
        postServiceHandler.handlePostService(
                postService.listPayments(userAuthHeader, order.getId(), fiscalizationRequired),
                currentActivity,
                true,
                new Action0() {
                    @Override
                    public void call() {
                    }
                },
                new Action1<List<Payment>>() {
                    @Override
                    public void call(final List<Payment> payments) {

                        if (tryPreferredPaymentFirst) {
                            boolean res = doPrefferedPayment(payments, paymentParameters, order, closeCurrentActivity,
                                    currentActivity, printer, postServiceHandler, httpAddress, tabFrom,
                                    selectedTipPercentage);
                            if (res) return;
                        }

                        userFeedback.listUnrestrictedDialog(payments, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //get payment from positions related
                                final Payment payment = payments.get(which);
                                proceedPayment(payment, paymentParameters, order, closeCurrentActivity,
                                        currentActivity, printer, postServiceHandler, httpAddress, tabFrom,
                                        selectedTipPercentage);
                            }
                        });
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        userFeedback.error(throwable, R.string.error_fetching_payments);
                    }
                },
                new Action0() {
                    @Override
                    public void call() {
                    }
                });
    }

    /**
     * The tip percentage may be null when the flow came through the overloads without one. When
     * closeCurrentActivity is set, the current activity is finished before the tip screen starts.
     */
    private void goToTipActivity(Payment payment,
                                 Orders order,
                                 String tabFrom,
                                 ProductGrid selectedTipPercentage,
                                 Activity currentActivity,
                                 boolean closeCurrentActivity) {
        Intent intent = intentFactory.createIntentParametrized(TipActivity.class,
                "ORDER", order,
                "PAYMENT", payment,
                "TAB_NAME", tabFrom,
                "TIP_PERCENTAGE", selectedTipPercentage);

        if (closeCurrentActivity) {
            currentActivity.finish();
        }
        intentFactory.startActivityFromIntent(intent);
    }

    /**
     * Returns true once the first preferred payment has been handed to proceedPayment, which tells
     * the caller to skip the list dialog. Returns false when no payment in the list is flagged.
     */
    private boolean doPrefferedPayment(List<Payment> payments, PaymentParameters paymentParameters,
                                       Orders order, boolean closeCurrentActivity, Activity currentActivity,
                                       Printer printerToPrintOn, PostServiceHandler postServiceHandler,
                                       String httpAddress, String tabFrom, ProductGrid selectedTipPercentage) {
        Optional<Payment> preferedPayment = checkForPreferedPayment(payments);
        if (preferedPayment.isPresent()) {
            proceedPayment(preferedPayment.get(), paymentParameters, order, closeCurrentActivity, currentActivity,
                    printerToPrintOn, postServiceHandler, httpAddress, tabFrom, selectedTipPercentage);
            return true;
        }
        return false;
    }

    private void proceedPayment(final Payment payment, PaymentParameters paymentParameters, final Orders order,
                                final boolean closeCurrentActivity, final Activity currentActivity, final Printer printer,
                                final PostServiceHandler postServiceHandler, final String httpAddress,
                                final String tabFrom,
                                ProductGrid selectedTipPercentage) {

        //take payment data and add it to payment object
        payment.setDiscount(paymentParameters.getDiscount());
        // The discount from the parameters has already been copied onto the payment at this point.
        // With parameters not marked as defined, such as the initial ones, the order's current
        // total is reset. Parameters marked as defined leave the order's total as the caller set
        // it.
        if (!paymentParameters.getPaymentParametersDefined()) {
            order.resetCurrentTotal();
        }

        /*tip is collected before a fiscal payment, so go to the tip screen first */
        if (isFiscalPaymentWhileTipPrePaymentActive(payment)) {
            goToTipActivity(payment, order, tabFrom, selectedTipPercentage, currentActivity, closeCurrentActivity);
            return;
        }

        // doPaymentAction continues through one of two predicates. The first receives a key, looks
        // up the payment screen in getPaymentTypeClass, and passes the order and payment as
        // extras. The second receives a terminal name and casts the payment to PaycardPayment.
        // That branch must only be reached for paycard payments, or the cast throws
        // ClassCastException. It then starts the card read.
        payment.doPaymentAction(new Predicate<String>() {
            @Override
            public boolean apply(String paymentActivityKey) {
                // A fresh map is built for each lookup. If paymentActivityKey is not one of its
                // keys, null is passed as the activity class.
                Intent intent = intentFactory.createIntentParametrized(getPaymentTypeClass().get(paymentActivityKey),
                        "ORDER", order, "PAYMENT", payment);
                if (closeCurrentActivity) {
                    currentActivity.finish();
                }
                intentFactory.startActivityFromIntent(intent);
                return false;
            }
        }, new Predicate<String>() {
            @Override
            public boolean apply(String terminalName) {
                PaycardPayment paycardPayment = (PaycardPayment) payment;
                paycardPayment(currentActivity, printer, postServiceHandler, httpAddress, tabFrom, terminalName, paycardPayment);
                return false;
            }
        });
    }

    /**
     * All four conditions must hold. Example: tips and pre-payment tip enabled, and the payment
     * can be tipped but is not fiscalized, gives false, so the payment goes on to its own screen.
     * With fiscalization required it gives true, and the tip screen comes first.
     */
    private boolean isFiscalPaymentWhileTipPrePaymentActive(Payment payment) {
        if (!posPreferences.isTipItemEnabled())
            return false;
        if (!posPreferences.isTipPrePaymentEnabled())
            return false;
        if (!payment.getCanBeTipped())
            return false;
        return payment.getFiscalizationRequired();
    }

    /**
     * Returns the first preferred payment in the order the server listed them. Any later preferred
     * payments are ignored.
     */
    private Optional<Payment> checkForPreferedPayment(List<Payment> payments) {
        for (Payment payment : payments) {
            if (payment.isPreferedPayment()) {
                return Optional.of(payment);
            }
        }
        return Optional.absent();
    }

    public void fetchSecondPayment(final Activity currentActivity,
                                   final Long orderId,
                                   final PostServiceHandler postServiceHandler,
                                   final Payment firstPayment,
                                   final Predicate<Payment> callback) {
        // Both values come from PosPreferences via Optional.get(), which throws
        // IllegalStateException if either was never saved. This method ignores any address the
        // surrounding flow used.
        final String userAuthHeader = posPreferences.getUserAuthHeader().get();
        final String httpAddress = posPreferences.getPosAndroidIpAddress().get();
        PostService postService = dynamicServiceFactory.createService(httpAddress, PostService.class);
        postServiceHandler.handlePostService(
                postService.listCombiningPayments(userAuthHeader, orderId, firstPayment.getId()),
                currentActivity,
                true,
                new Action0() {
                    @Override
                    public void call() {
                    }
                },
                new Action1<List<Payment>>() {
                    @Override
                    public void call(final List<Payment> payments) {
                        userFeedback.listUnrestrictedDialog(payments, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //get payment from positions related
                                final Payment payment = payments.get(which);
                                // The chosen payment is marked with ordinal number 2 before the
                                // caller receives it. setSecondPayment relies on it being the
                                // second payment.
                                payment.setOrdinalNumber(2L);
                                callback.apply(payment);
                            }
                        });
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        userFeedback.error(throwable, R.string.error_fetching_payments);
                    }
                },
                new Action0() {
                    @Override
                    public void call() {
                    }
                });
    }


    public void paycardPayment(final Activity currentActivity,
                               final Printer printerToPrintOn,
                               final PostServiceHandler postServiceHandler,
                               final String httpAddress,
                               final String tabFrom,
                               final String terminalName,
                               final PaycardPayment payment) {

        // When a terminal name is configured and it differs, ignoring case, from the
        // PaymentProvider value named here, the external terminal reads the card. Otherwise the
        // built-in cardReader does. Both branches store the track data and continue in
        // doPaycardPayment. The terminalName argument is the payment's own terminal, not the
        // configured one.
        if (!Strings.isNullOrEmpty(posPreferences.getTerminalName())
                && !posPreferences.getTerminalName().equalsIgnoreCase(PaymentProvider.WORLDLINE.toString())) {
            readThroughCardTerminal(currentActivity, printerToPrintOn, postServiceHandler, httpAddress,
                    tabFrom, terminalName, payment);
        } else {
            cardReader.readCard(new Predicate<TrackDataStringWrapper>() {
                @Override
                public boolean apply(TrackDataStringWrapper trackDataStringWrapper) {
                    logger.info("  - - -- paycard payment - RFID");
                    // The track data is stored on the payment object itself.
                    // getPaycardPaymentSubscription reads it from there for the PAYCARD request.
                    payment.setTrackDataStringWrapper(trackDataStringWrapper);
                    doPaycardPayment(currentActivity, httpAddress, postServiceHandler,
                            printerToPrintOn, terminalName, payment, tabFrom);
                    return true;
                }
            }, currentActivity, new PaycardReadEvent(tabFrom, terminalName, payment));
        }
    }


    private void readThroughCardTerminal(final Activity currentActivity,
                                         final Printer printerToPrintOn,
                                         final PostServiceHandler postServiceHandler,
                                         final String httpAddress,
                                         final String tabFrom,
                                         final String terminalName,
                                         final PaycardPayment payment) {

        // Same continuation as the built-in branch, but the read goes through
        // ExternalCardReadCommunication, which also receives the built-in reader and the read
        // event.
        cardReadCommunication.readCard((TrackDataStringWrapper trackDataStringWrapper) -> {
            logger.info("  - - -- paycard payment - RFID");
            payment.setTrackDataStringWrapper(trackDataStringWrapper);
            doPaycardPayment(currentActivity, httpAddress, postServiceHandler,
                    printerToPrintOn, terminalName, payment, tabFrom);
            return true;
        }, currentActivity, cardReader, new PaycardReadEvent(tabFrom, terminalName, payment));
    }


    /**
     * Matches the terminal name, ignoring case, to one of three requests. PAYCARD sends only the
     * track data; NARUKVICA and LOYALTY send the whole payment. Any other name returns null, and
     * doPaycardPayment turns that into an error message. The order id comes from UserContext, so a
     * current order must be set.
     */
    private Observable<Message> getPaycardPaymentSubscription(final String terminalName,
                                                              final String httpAddress,
                                                              final String userAuthHeader,
                                                              final PaycardPayment payment) {
        PostService postService = dynamicServiceFactory.createService(httpAddress, PostService.class);
        Long orderId = userContext.getCurrentOrder().getId();
        TrackDataStringWrapper trackDataStringWrapper = payment.getTrackDataStringWrapper();

        if (terminalName.equalsIgnoreCase("PAYCARD")) {
            return postService.orderPaycardPayment(userAuthHeader, orderId, trackDataStringWrapper);
        } else if (terminalName.equalsIgnoreCase("NARUKVICA")) {
            return postService.orderGantnerPayment(userAuthHeader, orderId, payment);
        } else if (terminalName.equalsIgnoreCase("LOYALTY")) {
            return postService.orderOperaLoyaltyPayment(userAuthHeader, orderId, payment);
        }

        return null;

    }

    public void doPaycardPayment(final Activity currentActivity, final String httpAddress,
                                 final PostServiceHandler postServiceHandler,
                                 final Printer printer,
                                 final String terminalName,
                                 final PaycardPayment payment,
                                 final String tabName) {

        // The auth header may be null here because orNull is used, unlike most methods, which call
        // get(). orderId is read once, before the request, and the tip screen reuses it.
        final String userAuthHeader = posPreferences.getUserAuthHeader().orNull();
        final Long orderId = userContext.getCurrentOrder().getId();

        Observable<Message> paycardPaymentSubscription = getPaycardPaymentSubscription(terminalName, httpAddress,
                userAuthHeader, payment);

        // Unknown terminal names end here with a fixed error message, and no request is sent.
        if (paycardPaymentSubscription == null) {
            userFeedback.error("Nepoznat na\u010din pla\u0107anja!");
            return;
        }

        postServiceHandler.handlePostService(
                paycardPaymentSubscription,
                currentActivity,
                true,
                new Action0() {
                    @Override
                    public void call() {
                    }
                },
                new Action1<Message>() {
                    @Override
                    public void call(final Message message) {
                        // For identifier 402 the user sees a dialog that cannot be cancelled.
                        // Tapping it copies the loyalty data and temporary total from the message
                        // onto the payment, then potrebnaNadoplata continues. Any other identifier
                        // is treated as paid: toast, print, then navigation.
                        if (message.getIdentifier().equals(402)) {
                            userFeedback.uncancellableDialog(localeStringFactory.fetchResource(R.string.info_message_nadoplata_needed),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            payment.setLoyaltyData(message.getLoyaltyData());
                                            payment.setTotal(message.getTempTotal());
                                            potrebnaNadoplata(httpAddress, postServiceHandler, userAuthHeader,
                                                    currentActivity, printer, tabName, payment);
                                        }
                                    }
                            );
                        } else {
                            userFeedback.shortToast(localeStringFactory.fetchResource(R.string.order_paid_success));
                            print(message, printer, new Predicate<Boolean>() {
                                @Override
                                public boolean apply(Boolean aBoolean) {
                                    // Unlike quickPayment, the pre-payment tip setting is not
                                    // checked here. After printing, the tip screen opens when tips
                                    // are enabled and the message allows a tip. Otherwise the
                                    // working screen replaces the stack, rather than the order
                                    // list.
                                    if (posPreferences.isTipItemEnabled() && message.canAddTip()) {
                                        Intent intent = intentFactory.createIntentParametrized(TipActivity.class, "RECEIPT", orderId);
                                        intentFactory.goToIntentActivityClearActivityStack(intent);
                                        return false;
                                    }

                                    intentFactory.goToActivityClearActivityStack(WorkingScreenActivity.class);
                                    return false;
                                }
                            }, currentActivity);
                        }
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        logger.error("Paycard payment error --> " + throwable.getMessage());
                        userFeedback.error(throwable, R.string.error_card_payment);
                    }
                },
                new Action0() {
                    @Override
                    public void call() {
                    }
                });
    }

    /**
     * Reloads the current order, asks for the discounted amount of the payment's temporary total
     * and writes it as the order total. It then announces the change on the EventBus, makes the
     * order current and reopens payment selection. Example: a temporary total of 30.00 with no
     * discount sets the order total to 30.00, and the list opens for that amount.
     */
    private void potrebnaNadoplata(final String httpAddress,
                                   final PostServiceHandler postServiceHandler,
                                   final String userAuthHeader,
                                   final Activity currentActivity,
                                   final Printer printer,
                                   final String tabFrom,
                                   final PaycardPayment paycardPayment) {
        refetchCurrentOrder(userContext.getCurrentOrderId(), userAuthHeader, httpAddress, postServiceHandler, currentActivity, new Predicate<Orders>() {
            @Override
            public boolean apply(final Orders order) {
                getDiscountInfo(currentActivity, httpAddress, order, postServiceHandler,
                        paycardPayment.getDiscount(), paycardPayment.getTotal(), new Predicate<BigDecimal>() {
                            @Override
                            public boolean apply(BigDecimal totalNadoplata) {
                                // The order total is overwritten with the figure returned by
                                // getDiscountInfo before the order is published, so listeners and
                                // UserContext see the adjusted total.
                                order.setTotal(totalNadoplata);
                                OrderChangedEvent orderChangedEvent = OrderChangedEvent.newOrderChangedEvent(order, tabFrom);
                                eventBus.post(orderChangedEvent);
                                userContext.setCurrentOrder(order);

                                // Built with the payment's discount and true as the second
                                // argument, unlike createInitialPaymentParameters. proceedPayment
                                // resets the order's current total only when the parameters are
                                // not marked as defined.
                                PaymentParameters paymentParameters = new PaymentParameters(paycardPayment.getDiscount(),
                                        true);

                                // This call closes the current activity, skips the preferred
                                // payment, lists payments with fiscalizationRequired false and
                                // passes no tip percentage.
                                payment(currentActivity, printer, order, httpAddress, userAuthHeader,
                                        postServiceHandler, tabFrom, paymentParameters, true, false, false, null);

                                return false;
                            }
                        });
                return false;
            }
        });
    }

    /**
     * fetch the discounted total from server
     */
    public void getDiscountInfo(final Activity currentActivity, String httpAddress, final Orders order,
                                final PostServiceHandler postServiceHandler,
                                final Discount discount, final BigDecimal total, final Predicate<BigDecimal> callback) {

        //if payment does not hold discount info do not perform this action, return the same value
        if (discount == null || discount.getValue().compareTo(BigDecimal.ZERO) == 0) {
            // A missing discount, or one whose value compares equal to zero, returns the given
            // total with no request. Because compareTo is used, 0.00 also counts as zero. A
            // present discount must have a non-null value, or compareTo throws.
            callback.apply(total);
            return;
        }

        String userAuthHeader = posPreferences.getUserAuthHeader().get();
        PostService postService = dynamicServiceFactory.createService(httpAddress, PostService.class);

        postServiceHandler.handlePostService(
                postService.discountInfoCalculation(userAuthHeader, order.getId(), discount),
                currentActivity, true,
                new Action0() {
                    @Override
                    public void call() {
                    }
                },
                new Action1<DiscountResponse>() {
                    @Override
                    public void call(DiscountResponse discountResponse) {

                        // Only the response's value reaches the callback, so callers receive a
                        // bare BigDecimal, not the whole DiscountResponse.
                        callback.apply(discountResponse.getValue());
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Failures log and show the card-payment error text, the same as the
                        // paycard payment request.
                        logger.error("Paycard payment error --> " + throwable.getMessage());
                        userFeedback.error(throwable, R.string.error_card_payment);
                    }
                },
                new Action0() {
                    @Override
                    public void call() {
                    }
                });
    }

    public void changeToPaycardPayment(final Activity currentActivity, final String httpAddress,
                                       Long orderId,
                                       final TrackDataStringWrapper trackDataStringWrapper,
                                       final PostServiceHandler postServiceHandler,
                                       final Printer printer) {
        // Switches an existing order's payment to paycard, using track data the caller has already
        // read. The auth header comes from PosPreferences with get(), so one must be saved.
        final String userAuthHeader = posPreferences.getUserAuthHeader().get();
        PostService postService = dynamicServiceFactory.createService(httpAddress, PostService.class);

        postServiceHandler.handlePostService(
                postService.changePaymentPaycard(userAuthHeader, orderId, trackDataStringWrapper),
                currentActivity,
                true,
                new Action0() {
                    @Override
                    public void call() {
                    }
                },
                new Action1<Message>() {
                    @Override
                    public void call(Message message) {
                        userFeedback.shortToast(localeStringFactory.fetchResource(R.string.order_paid_success));

                        // After the success toast, the returned message is printed, then the order
                        // list replaces the stack. There is no tip step in this flow.
                        print(message, printer, new Predicate<Boolean>() {
                            @Override
                            public boolean apply(Boolean aBoolean) {
                                intentFactory.goToActivityClearActivityStack(OrderListActivity.class);
                                return false;
                            }
                        }, currentActivity);
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        logger.error("Paycard payment error --> " + throwable.getMessage());
                        userFeedback.error(throwable, R.string.error_card_payment);
                    }
                },
                new Action0() {
                    @Override
                    public void call() {
                    }
                });
    }

    /**
     * Maps PaymentType names, the keys proceedPayment looks up, to payment screens. A new
     * anonymous HashMap subclass is built on every call. A name not listed here yields null.
     */
    private Map<String, Class<?>> getPaymentTypeClass() {
        return new HashMap<String, Class<?>>() {{
            put(PaymentType.CASH.name(), CashPaymentActivity.class);
            put(PaymentType.CARD.name(), CardPaymentActivity.class);
            put(PaymentType.GUEST.name(), GuestPaymentActivity.class);
            put(PaymentType.AGENCY.name(), AgencyPaymentActivity.class);
            put(PaymentType.OPERA.name(), OperaPaymentActivity.class);
            put(PaymentType.ADDRESS.name(), AddressPaymentActivity.class);
            put(PaymentType.NFC.name(), MobilePaymentActivity.class);
            put(PaymentType.PROTEL.name(), ProtelPaymentActivity.class);
        }};
    }


    /*********************************************************************************************
     * 1. -> change price list
     ********************************************************************************************/
    public void getPriceLists(final Orders order, final String userAuthHeader,
                              final String httpAddress,
                              final PostServiceHandler postServiceHandler,
                              final Activity currentActivity,
                              final Predicate<Orders> callback) {
        // Asks the server for the price lists available to this order and shows them in a list
        // dialog. Nothing changes until the user picks one.
        PostService postService = dynamicServiceFactory.createService(httpAddress, PostService.class);
        postServiceHandler.handlePostService(
                postService.getPriceLists(userAuthHeader, order.getId()),
                currentActivity,
                true,
                new Action0() {
                    @Override
                    public void call() {
                    }
                },
                new Action1<List<PriceList>>() {
                    @Override
                    public void call(final List<PriceList> priceLists) {
                        userFeedback.listUnrestrictedDialog(priceLists, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                final PriceList priceList = priceLists.get(which);
                                // A list that requires a remark first asks for one, then saves a
                                // copy of the list built with the remark's value. Otherwise the
                                // chosen list is saved as it is.
                                if (priceList.isRemarkRequired()) {
                                    getOrderRemark(httpAddress, currentActivity, postServiceHandler, userAuthHeader, new Predicate<Remark>() {
                                        @Override
                                        public boolean apply(Remark remark) {
                                            PriceList p = new PriceList(priceList, remark.getValue());
                                            savePriceList(order.getId(), p, userAuthHeader, httpAddress, postServiceHandler, currentActivity, callback);
                                            return false;
                                        }
                                    });
                                } else {
                                    savePriceList(order.getId(), priceList, userAuthHeader, httpAddress, postServiceHandler, currentActivity, callback);
                                }
                            }
                        });
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        userFeedback.error(throwable, R.string.error_fetching_price_lists);
                    }
                },
                new Action0() {
                    @Override
                    public void call() {
                    }
                });
    }

    /**
     * Saves the chosen price list, makes the returned order current and only then calls back, the
     * same order of steps as the table and guest updates.
     */
    private void savePriceList(Long orderId, final PriceList priceList, String userAuthHeader, String httpAddress,
                               PostServiceHandler postServiceHandler, Activity currentActivity,
                               final Predicate<Orders> callback) {
        PostService postService = dynamicServiceFactory.createService(httpAddress, PostService.class);
        postServiceHandler.handlePostService(
                postService.changePriceList(userAuthHeader, orderId, priceList),
                currentActivity,
                true,
                new Action0() {
                    @Override
                    public void call() {
                    }
                },
                new Action1<Orders>() {
                    @Override
                    public void call(Orders orders) {
                        userContext.setCurrentOrder(orders);
                        callback.apply(orders);
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable errorMessage) {
                        userFeedback.error(errorMessage, R.string.error_save_price_lists);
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
     * Delegates to PrinterHelper. The flows in this class put their navigation in
     * postPrintCallback, so it runs only when the helper calls it.
     */
    public void print(Message message, Printer printer, Predicate<Boolean> postPrintCallback, Activity currentActivity) {
        printerHelper.print(message, printer, postPrintCallback, currentActivity);
    }

    /**
     * Only loads the order and hands it on. Unlike the update methods, it does not store the order
     * in UserContext. potrebnaNadoplata stores it itself after adjusting the total.
     */
    public void refetchCurrentOrder(Long orderId, String userAuthHeader, String httpAddress, PostServiceHandler postServiceHandler,
                                    Activity currentActivity, final Predicate<Orders> callback) {

        PostService postService = dynamicServiceFactory.createService(httpAddress, PostService.class);
        postServiceHandler.handlePostService(
                postService.getOrder(userAuthHeader, orderId),
                currentActivity,
                true,
                new Action0() {
                    @Override
                    public void call() {
                    }
                },
                new Action1<Orders>() {
                    @Override
                    public void call(Orders order) {
                        callback.apply(order);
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
                    }
                });
    }

    public void paycardInfo(final Activity currentActivity,
                            final PostServiceHandler postServiceHandler,
                            final String httpAddress,
                            final String terminalName) {
        // Uses the same reader choice as paycardPayment. Either way the track data goes to
        // showPaycardInfoDialog with the stored auth header, read with get(), so one must be
        // saved.
        if (!Strings.isNullOrEmpty(posPreferences.getTerminalName())
                && !posPreferences.getTerminalName().equalsIgnoreCase(PaymentProvider.WORLDLINE.toString())) {
            readThroughCardTerminal(currentActivity, postServiceHandler, httpAddress, terminalName);
        } else {
            cardReader.readCard(new Predicate<TrackDataStringWrapper>() {
                @Override
                public boolean apply(TrackDataStringWrapper trackDataStringWrapper) {
                    showPaycardInfoDialog(trackDataStringWrapper, httpAddress, currentActivity, postServiceHandler, posPreferences.getUserAuthHeader().get());
                    return false;
                }
            }, currentActivity, PaycardInfoReadEvent.create(terminalName));
        }
    }

    public void printMessage(final Activity activity, final PostServiceHandler postServiceHandler, final String authHeader) {
        // Three steps, each waiting for the previous answer: pick a stored message or type free
        // text, pick a destination, then send both. All three requests use the postService field,
        // bound to the stored address.
        Observable<List<Comment>> commentsObsevable = postService.getMessages(authHeader);

        postServiceHandler.handlePostService(commentsObsevable, activity,
                true,
                () -> {
                },
                comments -> {
                    userFeedback.listFilterableDialog(comments, false,
                            comment -> {
                                printSelectedMessage(activity, postServiceHandler, comment, authHeader);
                                return false;
                            },
                            text -> {
                                // Typed text is wrapped in a new Comment, so free text and stored
                                // messages continue through the same printSelectedMessage path.
                                Comment comment = new Comment();
                                comment.setValue(text);
                                printSelectedMessage(activity, postServiceHandler, comment, authHeader);
                                return false;
                            });
                },
                throwable -> {
                    logger.error("Dohvat poruka error ==> " + throwable.getMessage());
                    userFeedback.error(throwable, R.string.error_fetching_messages);
                },
                () -> {
                }
        );
    }

    private void printSelectedMessage(final Activity activity, final PostServiceHandler postServiceHandler,
                                      Comment comment, final String authHeader) {
        // Fetches the SifraNaziv list after a message is chosen. The chosen comment is carried by
        // the lambda to the last step.
        Observable<List<SifraNaziv>> mjestaTroskaObservable = postService.getMjestaTroska(authHeader);

        postServiceHandler.handlePostService(mjestaTroskaObservable, activity,
                true,
                () -> {
                },
                sifraNazivs -> {
                    // A selected entry continues to printMessageOnMjestoTroska.
                    // R.string.error_empty_response_list is passed to the dialog together with the
                    // list.
                    userFeedback.listFilterableDialog(sifraNazivs, R.string.error_empty_response_list,
                            naziv -> {
                                printMessageOnMjestoTroska(comment, naziv, authHeader, activity, postServiceHandler);
                                return false;
                            });
                },
                throwable -> {
                    logger.error("Dohvat mjesta tro\u0161ka error ==> " + throwable.getMessage());
                    userFeedback.error(throwable, R.string.error_fetching_mjestaTroska);
                },
                () -> {
                }
        );
    }

    private void printMessageOnMjestoTroska(Comment comment, SifraNaziv mjestoTroska, final String authHeader,
                                            final Activity activity, final PostServiceHandler postServiceHandler) {
        // The selected entry's code and the message text make up the Poruka. The content of the
        // server's reply is shown as info.
        Poruka poruka = new Poruka(mjestoTroska.getSifra(), comment.getValue());
        Observable<Message> ispisiPorukuObservable = postService.setMessage(authHeader, poruka);

        postServiceHandler.handlePostService(ispisiPorukuObservable, activity,
                true,
                () -> {
                },
                message -> {
                    userFeedback.info(message.getContent());
                },
                throwable -> {
                    logger.error("Ispis poruke na mjesto tro\u0161ka error ==> " + throwable.getMessage());
                    userFeedback.error(throwable, R.string.error_printing_message);
                },
                () -> {
                }
        );
    }

    private void readThroughCardTerminal(final Activity currentActivity,
                                         final PostServiceHandler postServiceHandler,
                                         final String httpAddress,
                                         final String terminalName) {
        // Info variant of the external read: the track data opens the paycard info dialog, using
        // the stored auth header.
        cardReadCommunication.readCard((TrackDataStringWrapper trackDataStringWrapper) -> {
            showPaycardInfoDialog(trackDataStringWrapper, httpAddress, currentActivity, postServiceHandler,
                    posPreferences.getUserAuthHeader().get());
            return false;
        }, currentActivity, cardReader, PaycardInfoReadEvent.create(terminalName));
    }

    private void sendCardPricelist(final CardPricelistObjectDao priceList, String httpAddress,
                                   final Activity currentActive, final PostServiceHandler postServiceHandler,
                                   String userAuthHeader, final Predicate<Orders> callback) {
        // The card price list is set on the current order from UserContext, not on an order passed
        // in. The returned order becomes current before callback runs.
        Long orderId = userContext.getCurrentOrderId();
        PostService postService = dynamicServiceFactory.createService(httpAddress, PostService.class);

        postServiceHandler.handlePostService(
                postService.setCardPriceList(userAuthHeader, orderId, priceList),
                currentActive,
                true,
                () -> {
                },
                orders -> {
                    userContext.setCurrentOrder(orders);
                    callback.apply(orders);
                },
                throwable -> {
                    userFeedback.error(throwable, R.string.error_creating_order);
                },
                () -> {
                });
    }

    public void setCardPricelist(final Activity currentActivity, final PostServiceHandler postServiceHandler,
                                 final String httpAddress, final String authHeader, String terminalName,
                                 Predicate<Orders> callback) {
        // Same reader choice as paycardPayment. The read track data goes to
        // showPricelistChooseDialog together with the caller's authHeader and callback.
        if (!Strings.isNullOrEmpty(posPreferences.getTerminalName())
                && !posPreferences.getTerminalName().equalsIgnoreCase(PaymentProvider.WORLDLINE.toString())) {
            readThroughCardTerminal(currentActivity, postServiceHandler, httpAddress, authHeader, callback);
        } else {
            cardReader.readCard(new Predicate<TrackDataStringWrapper>() {
                @Override
                public boolean apply(TrackDataStringWrapper trackDataStringWrapper) {
                    showPricelistChooseDialog(trackDataStringWrapper, httpAddress, currentActivity, postServiceHandler,
                            authHeader, callback);
                    return false;
                }
            }, currentActivity, PaycardPricelistReadEvent.create(terminalName));
        }
    }

    private void readThroughCardTerminal(final Activity currentActivity,
                                         final PostServiceHandler postServiceHandler, final String httpAddress,
                                         final String authHeader, final Predicate<Orders> callback) {
        // Price-list variant of the external read. Unlike the built-in branch, it creates the read
        // event without a terminal name.
        cardReadCommunication.readCard((TrackDataStringWrapper trackDataStringWrapper) -> {
            showPricelistChooseDialog(trackDataStringWrapper, httpAddress, currentActivity, postServiceHandler, authHeader, callback);
            return false;
        }, currentActivity, cardReader, PaycardPricelistReadEvent.create());
    }

    private void selectCardPricelist(PaycardInfoDao paycardInfo,
                                     Predicate<CardPricelistObjectDao> cardPriceListChoosen) {
        CardPricelistObjectDao pricelist1 = paycardInfo.getPricelist1();
        CardPricelistObjectDao pricelist2 = paycardInfo.getPricelist2();

        List<CardPricelistObjectDao> cijenici = new ArrayList<>();

        // The card can carry up to two price lists; null slots are skipped. The dialog therefore
        // lists zero, one or two entries, and the pick goes straight to cardPriceListChoosen.
        if (pricelist1 != null) {
            cijenici.add(pricelist1);
        }
        if (pricelist2 != null) {
            cijenici.add(pricelist2);
        }

        userFeedback.listFilterableDialog(cijenici, R.string.error_empty_response_list,
                true, true, cardPriceListChoosen);
    }

    private void readPaycard(Activity currentActivity, PostServiceHandler postServiceHandler,
                             Observable<PaycardInfoDao> paycardInfo, Predicate<PaycardInfoDao> callback) {

        // Shared runner for both paycard requests: it passes the PaycardInfoDao to callback. On
        // failure it prints the stack trace and shows the paycard-info error, and callback is not
        // called.
        postServiceHandler.handlePostService(
                paycardInfo,
                currentActivity,
                true,
                new Action0() {
                    @Override
                    public void call() {
                    }
                },
                new Action1<PaycardInfoDao>() {
                    @Override
                    public void call(final PaycardInfoDao paycardInfo) {
                        callback.apply(paycardInfo);
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        userFeedback.error(throwable, R.string.error_paycard_info);
                    }
                },
                new Action0() {
                    @Override
                    public void call() {
                    }
                });

    }

    public void showPaycardInfoDialog(TrackDataStringWrapper trackDataStringWrapper, final String httpAddress, final Activity currentActivity,
                                      final PostServiceHandler postServiceHandler, String userAuthHeader) {
        PostService postService = dynamicServiceFactory.createService(httpAddress, PostService.class);
        Observable<PaycardInfoDao> paycardInfo1 = postService.getPaycardInfo(userAuthHeader, trackDataStringWrapper);
        readPaycard(currentActivity, postServiceHandler, paycardInfo1, new Predicate<PaycardInfoDao>() {
            @Override
            public boolean apply(PaycardInfoDao paycardInfo) {
                // The builder turns the server's card data into a DataInfo. The DataInfo also
                // supplies the dialog title.
                DataInfo di = PaycardInfoBuilder.create(paycardInfo).build();
                userFeedback.paycardInfoDialog(currentActivity, di, di.getDialogTitle());
                return false;
            }
        });
    }

    public void showPricelistChooseDialog(TrackDataStringWrapper trackDataStringWrapper, final String httpAddress,
                                          final Activity currentActivity, final PostServiceHandler postServiceHandler,
                                          final String authHeader, final Predicate<Orders> callback) {
        PostService postService = dynamicServiceFactory.createService(httpAddress, PostService.class);
        // Asks for the price lists available for this card and the current order from UserContext.
        // The user then picks one, a remark is added if the list requires it, and the result goes
        // through sendCardPricelist.
        Observable<PaycardInfoDao> paycardInfo1 = postService.getOrderCardPriceLists(authHeader, trackDataStringWrapper,
                userContext.getCurrentOrderId());
        readPaycard(currentActivity, postServiceHandler, paycardInfo1, new Predicate<PaycardInfoDao>() {
            @Override
            public boolean apply(PaycardInfoDao paycardInfo) {
                selectCardPricelist(paycardInfo, new Predicate<CardPricelistObjectDao>() {
                    @Override
                    public boolean apply(CardPricelistObjectDao input) {
                        //za cjenike koji zahtievaju unos opisa obrade potrebno je postaviti dijalog za unos obrade
                        if (input.isRequiredRemark()) {
                            getOrderRemark(httpAddress, currentActivity, postServiceHandler, authHeader, new Predicate<Remark>() {
                                @Override
                                public boolean apply(Remark remark) {
                                    // A copy of the chosen list is made with the remark's value
                                    // attached. The original chosen list is not sent in this
                                    // branch.
                                    CardPricelistObjectDao cardPricelistWithRemark = new CardPricelistObjectDao(input, remark.getValue());
                                    sendCardPricelist(cardPricelistWithRemark, httpAddress, currentActivity, postServiceHandler, authHeader, callback);
                                    return false;
                                }
                            });
                        } else {
                            logger.info("postaviti cjenik " + input.getNaziv());
                            sendCardPricelist(input, httpAddress, currentActivity, postServiceHandler, authHeader, callback);
                        }

                        return false;
                    }
                });
                return false;
            }
        });
    }

    /**
     * validate if given payment is ok: payment total must not be over the order total, and a partial payment
     * is not allowed while a terminal is set
     */
    public void prepaymentCheck(AbstractOrder currentOrder, BigDecimal paymentTotal, Predicate<Boolean> callback) throws IllegalArgumentException {

        // Failures are reported by throwing, not by calling back; an over-total payment is checked
        // first. Example with a total of 50.00: a payment of 60.00 throws the over-total error. A
        // payment of 30.00 with a terminal name configured throws the multiple-payment error.
        // Without one, 30.00 gives callback(false), and 50.00 gives callback(true).
        if (currentOrder.getTotal().compareTo(paymentTotal) < 0) {
            String textOverTotalNotAllowed = localeStringFactory.fetchResource(R.string.error_payment_amount_over_total);
            throw new IllegalArgumentException(textOverTotalNotAllowed);
        }

        // The totals are compared by value regardless of scale, so 10.0 and 10.00 count as equal
        // and such a pair is treated as a full payment.
        Boolean isOrderPaymentFully = currentOrder.getTotal().compareTo(paymentTotal) == 0;
        // Any non-empty terminal name blocks a partial payment. This includes the provider value
        // that the card-reading methods send to the built-in reader.
        if (!isOrderPaymentFully && !Strings.isNullOrEmpty(posPreferences.getTerminalName())) {
            String textMultiplePaymentNotAllowedWithTerminal = localeStringFactory.fetchResource(R.string.error_payment_multiple_using_terminal);
            throw new IllegalArgumentException(textMultiplePaymentNotAllowedWithTerminal);
        }
        callback.apply(isOrderPaymentFully);
    }

    public BigDecimal parseBigDecimalValue(String paymentAmount, BigDecimal orderTotal) {

        // Null or empty input means the whole order total. Other text is parsed as a double and
        // converted to BigDecimal through its shortest decimal form: "12.50" gives 12.5 and "7"
        // gives 7.0. Text that is not a number throws NumberFormatException.
        return !Strings.isNullOrEmpty(paymentAmount) ?
                BigDecimal.valueOf(Double.valueOf(paymentAmount)) : orderTotal;
    }


    /**
     * set primary payment, fetch secondary and show payment overview dialog
     */
    public void setSecondPayment(final Activity currentActivity, final AbstractOrder order, final BigDecimal total,
                                 final PostServiceHandler postServiceHandler, final Payment firstPayment, final Predicate<Payment> callback) {
        // The first payment takes the amount the user entered before the combinable payments are
        // fetched. The second payment, chosen from that list, takes the rest of the order total.
        firstPayment.setTotal(total);
        fetchSecondPayment(currentActivity, order.getId(), postServiceHandler, firstPayment, new Predicate<Payment>() {
            @Override
            public boolean apply(final Payment payment) {
                // Both amounts go through Money.hrk for the overview rows. Example: an order total
                // of 100.00 and an entered total of 35.50 give 35.50 for the first payment and
                // 64.50 for the second.
                firstPayment.setTotal(Money.hrk(firstPayment.getTotal()).getAmount());
                payment.setTotal(Money.hrk(order.getTotal()).subtract(Money.hrk(total)).getAmount());

                List<MasterDetailItem> payments = new ArrayList<MasterDetailItem>() {{
                    add(createPaymentItem(firstPayment));
                    add(createPaymentItem(payment));
                }};

                userFeedback.showMasterDetailListDialog(currentActivity, localeStringFactory.fetchResource(R.string.payment_overview_title),
                        payments, true, true,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // On confirm, the second total is set again by plain BigDecimal
                                // subtraction. Only after that is it attached, so the stored value
                                // does not depend on Money.
                                payment.setTotal(order.getTotal().subtract(total));

                                // The second payment becomes the first payment's only secondary
                                // payment. The caller receives the first payment, which now
                                // carries both amounts.
                                firstPayment.setSecondaryPaymentList(Collections.singletonList(payment));
                                callback.apply(firstPayment);
                            }
                        }
                );
                return false;
            }
        });
    }


    /**
     * One overview row: the payment name is the heading, and its total, formatted with the current
     * currency, is the single right-hand detail.
     */
    private MasterDetailItem createPaymentItem(Payment payment) {
        String name = payment.getName();
        MasterDetailItem masterDetailItem = new MasterDetailItem(name);
        DetailItem firstDetailItem = DetailItem.DetailItemBuilder.createBuilder()
                .withRightItem(Money.getMoneyLabel(Money.hrk(payment.getTotal()), posPreferences.getCurrentCurrency()))
                .create();
        masterDetailItem.addDetail(firstDetailItem);
        return masterDetailItem;
    }


    public void getOrderRemark(final String httpAddress, final Activity currentActivity,
                               final PostServiceHandler postServiceHandler, final String authHeader,
                               final Predicate<Remark> callaback) {
        // The user either picks a stored remark or types one, and either way callaback receives a
        // Remark. Nothing is called if fetching the remarks fails.
        PostService postService = dynamicServiceFactory.createService(httpAddress, PostService.class);
        postServiceHandler.handlePostService(
                postService.getOrderRemarks(authHeader),
                currentActivity,
                true,
                new Action0() {
                    @Override
                    public void call() {
                    }
                },
                new Action1<List<Remark>>() {
                    @Override
                    public void call(final List<Remark> remarks) {
                        userFeedback.listFilterableDialog(remarks, false,
                                new Predicate<Remark>() {
                                    @Override
                                    public boolean apply(Remark selectedRemark) {
                                        callaback.apply(selectedRemark);
                                        return false;
                                    }
                                },
                                new Predicate<String>() {
                                    @Override
                                    public boolean apply(String remarkValue) {

                                        // Empty typed text shows an error and returns without
                                        // calling callaback, so the flow waiting on a remark does
                                        // not continue.
                                        if (Strings.isNullOrEmpty(remarkValue)) {
                                            userFeedback.error(R.string.error_empty_remark);
                                            return false;
                                        }

                                        //call callback
                                        Remark selectedRemark = new Remark();
                                        selectedRemark.setValue(remarkValue);

                                        callaback.apply(selectedRemark);
                                        return false;
                                    }
                                });
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        userFeedback.error(throwable, R.string.error_fetching_remarks);
                    }
                },
                new Action0() {
                    @Override
                    public void call() {
                    }
                });
    }

    public void addOrderRemark(final String httpAddress, final Activity currentActivity,
                               final PostServiceHandler postServiceHandler, final String authHeader,
                               final Long orderId) {
        // Asks for a remark first, then sends it for the given order id. No callback reports the
        // outcome to the caller.
        getOrderRemark(httpAddress, currentActivity, postServiceHandler, authHeader, new Predicate<Remark>() {
            @Override
            public boolean apply(Remark remark) {
                addRemarkToOrder(httpAddress, currentActivity, postServiceHandler, authHeader, remark, orderId);
                return false;
            }
        });
    }

    private void addRemarkToOrder(String httpAddress, final Activity currentActivity,
                                  PostServiceHandler postServiceHandler, String authHeader,
                                  Remark remark, Long orderId) {
        PostService postService = dynamicServiceFactory.createService(httpAddress, PostService.class);
        // The returned order is ignored, and UserContext is not updated with it. Success is
        // reported from the completion action rather than from the result action.
        postServiceHandler.handlePostService(
                postService.changeOrdersRemark(authHeader, orderId, remark),
                currentActivity,
                true,
                new Action0() {
                    @Override
                    public void call() {

                    }
                },
                new Action1<Orders>() {
                    @Override
                    public void call(Orders orders) {

                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        userFeedback.error(throwable, R.string.add_remark_failed_message);
                    }
                },
                new Action0() {
                    @Override
                    public void call() {
                        userFeedback.info(R.string.add_remark_success_message);
                    }
                });
    }


}
