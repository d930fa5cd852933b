/*
 * Wraps the server calls a product tile needs on the order screen: adding an item, changing its
 * quantity or course, loading a grid menu, picking required comments or prilozi, and reading a
 * prepaid card. Each request builds a PostService for the given base URL through
 * dynamicServiceFactory and hands the resulting Observable to postServiceHandler with four hooks,
 * where the Action1 pair receives either the result or the error. Results reach the caller only
 * through the Predicate callbacks it passes in, and errors mostly become a userFeedback message.
 * prepaidAction must run before executeCallback, because it stores the callback that
 * executeCallback replays.
 */
package hr.selsano.post.client.util.ProductTypes;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TableLayout;

import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.eventbus.EventBus;
import com.google.gson.GsonBuilder;

import hr.taltalix.pos.domain.commons.Comment;
import hr.taltalix.pos.domain.commons.Course;
import hr.taltalix.pos.domain.commons.LineItem;
import hr.taltalix.pos.domain.commons.Menu;
import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.Prilog;
import hr.taltalix.pos.domain.commons.Product;
import hr.taltalix.pos.domain.commons.ProductGrid;
import hr.taltalix.pos.domain.commons.cardReader.TrackDataStringWrapper;
import hr.taltalix.pos.domain.commons.value.Money;
import hr.selsano.post.client.PostService;
import hr.selsano.post.client.R;
import hr.selsano.post.client.ui.order.productgrid.OrderProductGridTable;
import hr.selsano.post.client.util.DefaultTablesFactory;
import hr.selsano.post.client.util.DynamicServiceFactory;
import hr.selsano.post.client.util.ExternalCardReadCommunication;
import hr.selsano.post.client.util.IntentFactory;
import hr.selsano.post.client.util.LineItemTypes.LineItemHelper;
import hr.selsano.post.client.util.LocaleStringFactory;
import hr.selsano.post.client.util.PaymentProvider;
import hr.selsano.post.client.util.PosPreferences;
import hr.selsano.post.client.util.PostServiceHandler;
import hr.selsano.post.client.util.UserContext;
import hr.selsano.post.client.util.userFeedback.UserFeedback;
import hr.selsano.post.client.util.userFeedback.cardReaders.CardReader;
import hr.selsano.post.client.util.userFeedback.cardReadersEvents.PrepaidReadEvent;

import java.math.BigDecimal;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;

public class ProductHelper {

	private static final Logger logger = LoggerFactory.getLogger("ProductHelper.class");

	protected Orders currentOrder;
	protected LocaleStringFactory localeStringFactory;
	protected UserFeedback userFeedback;
	private DynamicServiceFactory dynamicServiceFactory;
	protected Provider<PostService> postService;
	private PostServiceHandler postServiceHandler;
	private UserContext userContext;
	private PosPreferences posPreferences;
	private IntentFactory intentFactory;
	private CardReader cardReader;
	private Subscription putItemSubscription;
	private EventBus eventBus;
	private ExternalCardReadCommunication cardReadCommunication;
	/**
	 * Set by prepaidAction and replayed by executeCallback; it stays null until prepaidAction has
	 * run at least once.
	 */
	private Predicate<TrackDataStringWrapper> prepaidActionCallback;
	/**
	 * Filled by setter injection after construction, not by the constructor.
	 */
	private OrderProductGridTable orderProductGridTable;

	/**
	 * Stores the injected collaborators; orderProductGridTable arrives separately through
	 * setOrderProductGridTable.
	 */
	@Inject
	public ProductHelper(LocaleStringFactory localeStringFactory, UserFeedback userFeedback,
						 DynamicServiceFactory dynamicServiceFactory, Provider<PostService> postService,
						 PostServiceHandler postServiceHandler, UserContext userContext,
						 PosPreferences posPreferences, IntentFactory intentFactory,
						 EventBus eventBus, CardReader cardReader,
						 ExternalCardReadCommunication cardReadCommunication) {
		this.localeStringFactory = localeStringFactory;
		this.userFeedback = userFeedback;
		this.dynamicServiceFactory = dynamicServiceFactory;
		this.postService = postService;
		this.postServiceHandler = postServiceHandler;
		this.userContext = userContext;
		this.posPreferences = posPreferences;
		this.intentFactory = intentFactory;
		this.cardReader = cardReader;
		this.cardReadCommunication = cardReadCommunication;
	}

	/**
	 * Leaves every field null, so any instance method that reaches a collaborator throws
	 * NullPointerException; the static formatPrice needs no instance.
	 */
	public ProductHelper() {
	}

	@Inject
	public void setOrderProductGridTable(OrderProductGridTable orderProductGridTable) {
		this.orderProductGridTable = orderProductGridTable;
	}

	/**
	 * Sends item to be added to the order whose id userContext currently holds. On success the
	 * returned order first replaces userContext's current order and only then goes to callback, so
	 * the callback already sees the updated context. showProgress is forwarded to the handler, and
	 * both Action0 hooks are empty. On failure the user sees failed_to_add_item_to_order and
	 * callback is not called.
	 */
	protected void putItem(LineItem item, Activity activity, Boolean showProgress, String posAndroidUrl,
						   String authorization, Predicate<Orders> callback) {

		PostService service = dynamicServiceFactory.createService(posAndroidUrl, PostService.class);

		Observable<Orders> observable = service.putItemToOrder(authorization, userContext
				.getCurrentOrderId(), item);
		postServiceHandler.handlePostService(observable, activity, showProgress, new Action0() {
			@Override
			public void call() {
			}
		}, new Action1<Orders>() {
			@Override
			public void call(Orders orders) {
				userContext.setCurrentOrder(orders);
				callback.apply(orders);
			}
		}, new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				userFeedback.error(throwable, R.string.failed_to_add_item_to_order);
			}
		}, new Action0() {
			@Override
			public void call() {
			}
		});
	}

	/**
	 * Wraps the amount as HRK Money and returns its plain number text; scale and rounding are
	 * decided by Money.
	 */
	public static String formatPrice(BigDecimal price) {
		return Money.hrk(price).toPlainNumberString();
	}

	/**
	 * Sends no request. It opens the quantity selector and, once a quantity is chosen, logs it and
	 * passes it to callback, whose handling decides what happens next. The dialog predicate always
	 * answers true.
	 */
	public void changeItemQuantity(final LineItem item, final Activity activity, String authorization, String posAndroidUrl, final Predicate<BigDecimal> callback) {
		this.userFeedback.showQuantitySelectorDialog(new Predicate<BigDecimal>() {
			@Override
			public boolean apply(BigDecimal quantity) {
				logger.info("QUANTITY -> apply: " + quantity);
				callback.apply(quantity);
				userContext.getCurrentOrderId();
				return true;
			}
		});
	}

	/**
	 * Asks the server to set the quantity of item, addressed by orderId and item.getId(), with the
	 * item itself as the body. Unlike putItem, it leaves userContext untouched and passes the
	 * returned order straight to callback; failures show failed_change_item_quantity.
	 */
	private void changeItemQuantityService(String authorization, String posAndroidUrl, Activity activity,
										   Long orderId, final LineItem item,
										   final Predicate<Orders> callback) {
		PostService service = dynamicServiceFactory.createService(posAndroidUrl, PostService.class);

		Observable<Orders> observable = service.changeItemQuantity(authorization, orderId, item.getId(),
				item);

		postServiceHandler.handlePostService(observable, activity, new Action0() {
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
				userFeedback.error(throwable, R.string.failed_change_item_quantity);
			}
		}, new Action0() {
			@Override
			public void call() {
			}
		});
	}

	/**
	 * Loads the course list, lets the user pick one, and then assigns it to lineItem through
	 * addCourseToItemOrder, using the ids of order and lineItem.
	 */
	public void createCourseOrderItem(final String authorization, final String posAndroidUrl,
									  final Activity activity, final Orders order,
									  final LineItem lineItem, final Predicate<Orders> callback) {
		PostService service = dynamicServiceFactory.createService(posAndroidUrl, PostService.class);

		final Observable<List<Course>> observablePreCommands = service.getCourses(authorization);
		postServiceHandler.handlePostService(observablePreCommands, activity, new Action0() {
			@Override
			public void call() {
			}
		}, new Action1<List<Course>>() {
			@Override
			public void call(List<Course> courses) {
				// The placeholder course uses the same localized label that getNullCourseLabel
				// returns.
				String label = localeStringFactory.fetchResource(LineItemHelper.NULL_COURSE_LABEL_ID);

				Course nullCourse = Course.nullCourse(label);
				// Appended after the server's courses, so it is the last entry of the list. This
				// needs the returned list to accept add; an unmodifiable list would throw
				// UnsupportedOperationException.
				courses.add(nullCourse);

				userFeedback.listUnrestrictedDialog(courses, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The clicked index is looked up in the same list that was handed to the
						// dialog. With three server courses, an index of 3 picks the appended
						// placeholder.
						Course course = courses.get(which);

						addCourseToItemOrder(activity, authorization, order.getId(), lineItem.getId(), posAndroidUrl, course, callback);
					}
				});
			}
		}, new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				userFeedback.error(throwable, R.string.error_fetching_comments);
			}
		}, new Action0() {
			@Override
			public void call() {
			}
		});
	}

	/**
	 * Sends course as the new course of item itemId in order orderId and passes the order returned
	 * by the server to callback; userContext is not updated here.
	 */
	public void addCourseToItemOrder(final Activity activity, final String authorization, final Long orderId,
									 final Long itemId, final String posAndroidUrl, Course course,
									 final Predicate<Orders> callback) {
		PostService service = dynamicServiceFactory.createService(posAndroidUrl, PostService.class);

		Observable<Orders> observableCommentSubmit = service
				.changeItemCourse(authorization, orderId, itemId, course);
		postServiceHandler.handlePostService(observableCommentSubmit, activity, new Action0() {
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
				userFeedback.error(throwable, R.string.order_item_comment_failure);
			}
		}, new Action0() {
			@Override
			public void call() {

			}
		});
	}

	/**
	 * Fetches the menu of productGroup under price list priceListId. The first hook clears
	 * tableLayout. On success, the group's id and name are recorded in userContext's menu groups
	 * before callback receives the menu.
	 */
	public void createTableGrid(ProductGrid productGroup, final TableLayout tableLayout,
								final Button pressedButton, final Activity activity, String posAndroidUrl,
								String authorization, final Long priceListId,
								final Predicate<Menu> callback,
								final ProductHelper productHelper, final Orders currentOrder) {

		PostService service = dynamicServiceFactory.createService(posAndroidUrl, PostService.class);

		final ProductGrid productGroup1 = productGroup;

		Observable<Menu> observable = service.listGridMenuItems(authorization, priceListId, productGroup1.getId());

		postServiceHandler.handlePostService(observable, activity, new Action0() {
			@Override
			public void call() {
				tableLayout.removeAllViews();
			}
		}, new Action1<Menu>() {
			@Override
			public void call(Menu menu) {
				userContext.getMenuGroups().add(productGroup1.getId(), productGroup1.getName());
				callback.apply(menu);
			}
		}, new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				userFeedback.error(throwable, R.string.error_fetching_product_groups);
			}
		}, new Action0() {
			@Override
			public void call() {
			}
		});
	}

	/**
	 * Builds the tap handler for a drawn grid: the tapped index is looked up in menu.getItems(),
	 * and that entry's clickRowListener does the work. The index must be a valid position in that
	 * list, otherwise List.get throws IndexOutOfBoundsException; for example, a menu with 5 items
	 * accepts 0 to 4.
	 */
	private DefaultTablesFactory.CurrentGridItemListener getGridItemListener(final Menu menu, final TableLayout tableLayout,
														final Button pressedButton, final Activity activity,
														final String posAndroidUrl,
														final String authorization, final Long priceListId,
														final Predicate<Orders> callback,
														final ProductHelper productHelper, final Orders currentOrder) {
		return new DefaultTablesFactory.CurrentGridItemListener() {
			@Override
			public void execute(Integer index) {
				ProductGrid clickedItem = menu.getItems().get(index);
				clickedItem.clickRowListener(clickedItem, activity, posAndroidUrl, authorization,
						callback, productHelper, currentOrder);
			}
		};
	}

	/**
	 * Same lookup as getGridItemListener, but the entry's longPressListener handles the press.
	 */
	private DefaultTablesFactory.CurrentGridItemListener getGridItemLongPressListener(final Menu menu,
																 final Activity activity,
																 final String posAndroidUrl,
																 final String authorization, final Predicate<Orders> callback,
																 final ProductHelper productHelper, final Orders currentOrder) {
		return new DefaultTablesFactory.CurrentGridItemListener() {
			@Override
			public void execute(Integer index) {
				ProductGrid clickedItem = menu.getItems().get(index);
				clickedItem.longPressListener(clickedItem, activity, posAndroidUrl, authorization, callback, productHelper, currentOrder);
			}
		};
	}

	@Override
	public String toString() {
		// Only fields annotated with @Expose are serialized. None of the fields declared in this
		// class carry it, so none of them appear in the output.
		return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(this);
	}

	/**
	 * Localized label for the placeholder course; new line items also pass it when they take the
	 * order's current course.
	 */
	public String getNullCourseLabel() {
		return localeStringFactory.fetchResource(LineItemHelper.NULL_COURSE_LABEL_ID);
	}

	/**
	 * Connection settings come from posPreferences rather than from parameters, so both
	 * preferences must hold values. The product's required comments are fetched by its price menu
	 * id and identifier and offered in a filterable dialog. The error hook is empty, so on failure
	 * nothing is shown and callback is not called.
	 */
	public void requiredCommentSelect(final Product product, final Activity activity,
									  final Predicate<Comment> callback) {

		String posAndroidUrl = posPreferences.getPosAndroidIpAddress().get();
		String authorization = posPreferences.getUserAuthHeader().get();

		PostService service = dynamicServiceFactory.createService(posAndroidUrl, PostService.class);

		Observable<List<Comment>> observable = service
				.getProductsRequiredComments(authorization, product.getPriceMenuId(),
						product.getIdentifier());

		postServiceHandler.handlePostService(observable, activity, new Action0() {
			@Override
			public void call() {
			}
		}, new Action1<List<Comment>>() {
			@Override
			public void call(List<Comment> result) {

				userFeedback.listFilterableDialog(
						result,
						R.string.error_empty_response_list,
						false,
						new Predicate<Comment>() {
							@Override
							public boolean apply(Comment entity) {
								// no selection is passed on as an empty comment
								if (entity == null) {
									callback.apply(new Comment());
								} else {
									callback.apply(entity);
								}
								return false;
							}
						});
			}
		}, new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
			}
		}, new Action0() {
			@Override
			public void call() {
			}
		});

	}

	/**
	 * Same flow as requiredCommentSelect, but for the product's prilozi. The selected entity,
	 * possibly null, goes to callback unchanged, and the dialog overload used here takes one more
	 * false flag.
	 */
	public void prilogSelect(final Product product, final Activity activity,
							 final Predicate<Prilog> callback) {

		String posAndroidUrl = posPreferences.getPosAndroidIpAddress().get();
		String authorization = posPreferences.getUserAuthHeader().get();

		PostService service = dynamicServiceFactory.createService(posAndroidUrl, PostService.class);

		Observable<List<Prilog>> observable = service
				.getProductsPrilozi(authorization, product.getPriceMenuId(), product.getIdentifier());

		postServiceHandler.handlePostService(observable, activity, new Action0() {
			@Override
			public void call() {
			}
		}, new Action1<List<Prilog>>() {
			@Override
			public void call(List<Prilog> result) {

				userFeedback.listFilterableDialog(
						result,
						R.string.error_empty_response_list,
						false,
						false,
						new Predicate<Prilog>() {
							@Override
							public boolean apply(Prilog entity) {
								callback.apply(entity);
								return false;
							}
						});
			}
		}, new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
			}
		}, new Action0() {
			@Override
			public void call() {
			}
		});

	}

	/**
	 * Keeps callback for a later executeCallback, then reads a card either through the external
	 * terminal or through cardReader. Both paths log and forward the read track data to callback.
	 */
	public void prepaidAction(Predicate<TrackDataStringWrapper> callback, Activity activity,
							  LineItem lineItem) {

		this.prepaidActionCallback = callback;
		// a configured terminal other than Worldline reads the card itself
		if (!(Strings.isNullOrEmpty(posPreferences.getTerminalName())) &&
				!(posPreferences.getTerminalName().equalsIgnoreCase(PaymentProvider.WORLDLINE.toString()))) {
			this.readThroughCardTerminal(callback, activity);
			return;
		}

		// Reached when no terminal name is set, or when the name matches the provider in the check
		// above ignoring case. The read event carries the activity's class name.
		cardReader.readCard(new Predicate<TrackDataStringWrapper>() {
			@Override
			public boolean apply(TrackDataStringWrapper trackDataStringWrapper) {
				logger.info("  - - -- paycard payment - RFID");

				callback.apply(trackDataStringWrapper);
				return true;
			}
		}, activity, PrepaidReadEvent.create(activity.getClass().getName()));

	}

	/**
	 * Delegates the read to cardReadCommunication and also hands it cardReader and a
	 * PrepaidReadEvent named after the activity class. The lambda forwards the track data and
	 * answers true.
	 */
	private void readThroughCardTerminal(Predicate<TrackDataStringWrapper> trackDataStringWrapperPredicate,
										 Activity activity) {

		cardReadCommunication.readCard(trackDataStringWrapper -> {
			logger.info("  - - -- paycard payment - RFID");
			trackDataStringWrapperPredicate.apply(trackDataStringWrapper);
			return true;
		}, activity, cardReader, PrepaidReadEvent.create(activity.getClass().getName()));
	}

	/**
	 * Replays the callback stored by the latest prepaidAction with result. Calling it before any
	 * prepaidAction throws NullPointerException, because the field is still null.
	 */
	public void executeCallback(TrackDataStringWrapper result) {
		logger.info(" prepaidActionCallback execute callled " + result);
		prepaidActionCallback.apply(result);
	}
}
