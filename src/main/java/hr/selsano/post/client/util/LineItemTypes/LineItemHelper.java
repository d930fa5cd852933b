/*
 * Edits line items of an order from the point-of-sale client. Each public action shows a dialog or
 * fetches choices, sends the change through a PostService built for the given IP address, and
 * hands the order the server returns to the caller's Predicate. Every request goes through
 * postServiceHandler.handlePostService with four Rx callbacks, and only the success and error ones
 * do any work. Several success paths copy the current course, read before the request, onto the
 * returned order so the client's course selection carries over. The class also builds localized
 * context-menu items and sorts line items.
 */
package hr.selsano.post.client.util.LineItemTypes;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.google.common.base.Predicate;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Ordering;
import com.google.inject.Inject;

import hr.taltalix.pos.domain.commons.AbstractItem;
import hr.taltalix.pos.domain.commons.Comment;
import hr.taltalix.pos.domain.commons.Course;
import hr.taltalix.pos.domain.commons.LineItem;
import hr.taltalix.pos.domain.commons.Message;
import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.PrintHoldItem;
import hr.taltalix.pos.domain.commons.value.DefaultMenuItem;
import hr.taltalix.pos.domain.commons.value.Money;
import hr.selsano.post.client.PostService;
import hr.selsano.post.client.R;
import hr.selsano.post.client.util.DynamicServiceFactory;
import hr.selsano.post.client.util.LocaleStringFactory;
import hr.selsano.post.client.util.PosPreferences;
import hr.selsano.post.client.util.PostServiceHandler;
import hr.selsano.post.client.util.UserContext;
import hr.selsano.post.client.util.userFeedback.UserFeedback;
import hr.selsano.post.client.util.userFeedbackMenu.CommentMenuItem;
import hr.selsano.post.client.util.userFeedbackMenu.CourseMenuItem;
import hr.selsano.post.client.util.userFeedbackMenu.HoldModeMenuItem;
import hr.selsano.post.client.util.userFeedbackMenu.NewCommentMenuItem;
import hr.selsano.post.client.util.userFeedbackMenu.PriceMenuItem;
import hr.selsano.post.client.util.userFeedbackMenu.QuantityMenuItem;
import hr.selsano.post.client.util.userFeedbackMenu.RemoveMenuItem;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;

public class LineItemHelper {

	/**
	 * Resource id of the label for the placeholder course, passed to getCurrentCourse and
	 * Course.nullCourse when an order has no current course to fall back on.
	 */
	public static final Integer NULL_COURSE_LABEL_ID = R.string.order_default_course_label;

	protected Orders currentOrder;
	private Subscription putItemSubscription;
	private DynamicServiceFactory dynamicServiceFactory;
	private PostServiceHandler postServiceHandler;
	private UserContext userContext;
	/**
	 * Injected but not used for requests here; each method instead builds a PostService per call
	 * from ipAddress through dynamicServiceFactory.
	 */
	protected Provider<PostService> postService;

	protected LocaleStringFactory localeStringFactory;
	protected PosPreferences posPreferences;

	/**
	 * Protected so line item types such as PrepaidProductInLineItem can show their menus through
	 * the same feedback object.
	 */
	protected UserFeedback userFeedback;

	private final Logger logger = LoggerFactory.getLogger(getClass().toString());

	/**
	 * Leaves every collaborator unset, so the dialog, menu and service methods need the injected
	 * constructor or fields filled in by other means.
	 */
	public LineItemHelper(){

	}

	/**
	 * Guice injection constructor; it only stores its arguments, and no request is made until a
	 * public action is called.
	 */
	@Inject
	public LineItemHelper(final LocaleStringFactory localeStringFactory, final UserFeedback userFeedback, final DynamicServiceFactory dynamicServiceFactory,
			final Provider<PostService> postService, final PostServiceHandler postServiceHandler, final UserContext userContext,
			final PosPreferences posPreferences){
		this.localeStringFactory = localeStringFactory;
		this.userFeedback = userFeedback;
		this.dynamicServiceFactory = dynamicServiceFactory;
		this.postService = postService;
		this.postServiceHandler = postServiceHandler;
		this.userContext = userContext;
		this.posPreferences = posPreferences;
	}


	/**
	 * Opens a quantity dialog prefilled with the item's current quantity as text. On confirm it
	 * clones the item, sets the chosen quantity on the clone and passes the clone to
	 * changeItemQuantityService, which calls the caller's callback.
	 */
	public void changeItemQuantity ( final Orders currentOrder, final LineItem lineItem, final Activity activity, final String authHeader,
			final String ipAddress, final Predicate<Orders> callback ) {
		userFeedback.showQuantitySelectorDialog( new Predicate<BigDecimal>() {

			@Override
			public boolean apply ( final BigDecimal input ) {
				try {
					// Working on a clone leaves the caller's lineItem unchanged, so the shown item
					// only changes when the server returns a new order.
					final LineItem newItem = lineItem.clone();
					// The dialog's BigDecimal is stored as a double, so a value like 1.5 stays 1.5
					// but very long fractions lose precision.
					newItem.setQuantity( input.doubleValue() );
					logger.info( "QUA", "apply: " + input );
					changeItemQuantityService( currentOrder, newItem, activity, authHeader, ipAddress, new Predicate<Orders>() {
						@Override
						public boolean apply ( final Orders input ) {
							callback.apply( input );
							return false;
						}
					} );
				} catch ( final CloneNotSupportedException e ) {
					e.printStackTrace();
				}
				return true;
			}
		},lineItem.getQuantity().toString());
	}

	/**
	 * Sends the changed item for one order and item id. On success it restores the course read
	 * before the request. On failure it shows an error and still calls the callback with
	 * userContext's current order, so the caller can redraw from the last known state.
	 */
	private void changeItemQuantityService ( final Orders currentOrder, final LineItem item, final Activity activity, final String authHeader,
			final String ipAddress, final Predicate<Orders> callback ) {
		final PostService post = dynamicServiceFactory.createService( ipAddress, PostService.class );
		// Read before the request, with the default label as fallback, so the value can be
		// reapplied to whichever order comes back.
		final Course currentCourse = currentOrder.getCurrentCourse(localeStringFactory.fetchResource(NULL_COURSE_LABEL_ID));
		final Action0 onNextCallback = new Action0() {

			@Override
			public void call () {

			}
		};
		final Action1<Orders> onSuccessCallback = new Action1<Orders>() {

			@Override
			public void call ( final Orders input ) {
				input.setCurrentCourse( currentCourse );
				callback.apply( input );
			}
		};
		final Action1<Throwable> onErrorCallback = new Action1<Throwable>() {

			@Override
			public void call ( final Throwable error ) {
				userFeedback.error( error, R.string.failed_change_item_quantity );
				callback.apply( userContext.getCurrentOrder() );
			}
		};
		final Action0 onCompletedCallback = new Action0() {

			@Override
			public void call () {

			}
		};

		// The full cloned item is sent, keyed by the order id and the item id.
		final Observable<Orders> observable = post.changeItemQuantity( authHeader, currentOrder.getId(), item.getId(), item );
		postServiceHandler.handlePostService( observable, activity, true, onNextCallback, onSuccessCallback, onErrorCallback, onCompletedCallback );
	}

	/**
	 * Prompts for free text and wraps it in a new Comment. createNewCommentService saves it and
	 * then attaches it to this line item.
	 */
	public void createNewComment ( final Orders currentOrder, final LineItem lineItem, final Activity activity, final String authHeader,
			final String ipAddress, final Predicate<Orders> callback) {
		userFeedback.showNewCommentDialog( new Predicate<String>() {

			@Override
			public boolean apply ( final String input ) {
				final Comment comment = new Comment();
				comment.setValue( input );
				createNewCommentService(authHeader, ipAddress, activity, comment, currentOrder, lineItem, callback);
				return false;
			}
		} );
	}

	/**
	 * Runs two requests in a chain. It first posts the comment, and only when that succeeds calls
	 * addCommentToItemOrder with the same locally built Comment. If the first request fails, an
	 * error is shown and the caller's callback is not called.
	 */
	private void createNewCommentService(final String authHeader,
			final String ipAddress, final Activity activity,
			final Comment comment, final Orders currentOrder,
			final LineItem lineItem, final Predicate<Orders> callback) {
		final PostService post = dynamicServiceFactory.createService( ipAddress,PostService.class );
		final Action0 onNextCallback = new Action0() {

			@Override
			public void call () {

			}
		};
		final Action1<Message> onSuccessCallback = new Action1<Message>() {

			@Override
			public void call ( final Message message ) {
				// The Message reply is not read; the Comment built from the dialog text is what
				// gets attached to the item.
				addCommentToItemOrder(activity, authHeader, currentOrder.getId(), lineItem.getId(), ipAddress, comment, callback);
			}
		};
		final Action1<Throwable> onErrorCallback = new Action1<Throwable>() {

			@Override
			public void call ( final Throwable error ) {
				userFeedback.error( error, R.string.error_save_comment );
			}
		};
		final Action0 onCompletedCallback = new Action0() {

			@Override
			public void call () {

			}
		};
		final Observable<Message> observable = post.postComment( authHeader, comment );
		postServiceHandler.handlePostService( observable, activity, true, onNextCallback, onSuccessCallback,
				onErrorCallback, onCompletedCallback );
	}


	/**
	 * Fetches the stored comments and shows them in a filterable list. Picking one attaches it to
	 * the item directly. Typed text first goes through createNewCommentService, so it is saved
	 * before being attached.
	 */
	public void createCommentOrderItem ( final Orders currentOrder, final LineItem lineItem, final Activity activity, final String authHeader,
			final String ipAddress, final Predicate<Orders> callback ) {
		final PostService post = dynamicServiceFactory.createService( ipAddress, PostService.class );
		final Action0 onNextCallback = new Action0() {

			@Override
			public void call () {

			}
		};
		final Action1<List<Comment>> onSuccessCallback = new Action1<List<Comment>>() {

			@Override
			public void call ( final List<Comment> comments ) {
				userFeedback.listFilterableDialog( comments, false, new Predicate<Comment>() {

					@Override
					public boolean apply ( final Comment input ) {
						addCommentToItemOrder(activity, authHeader, currentOrder.getId(), lineItem.getId(), ipAddress, input, callback);
						return false;
					}
				}, new Predicate<String>() {
					@Override
					public boolean apply ( final String input ) {
						final Comment comment = new Comment();
						comment.setValue( input );
						createNewCommentService(authHeader, ipAddress, activity, comment, currentOrder, lineItem, callback);
						return false;
					}
				});
			}
		};
		final Action1<Throwable> onErrorCallback = new Action1<Throwable>() {

			@Override
			public void call ( final Throwable error ) {
				userFeedback.error( error, R.string.error_fetching_comments );
			}
		};
		final Action0 onCompletedCallback = new Action0() {

			@Override
			public void call () {

			}
		};
		final Observable<List<Comment>> observable = post.getComments( authHeader );
		postServiceHandler.handlePostService( observable, activity, true, onNextCallback, onSuccessCallback,
				onErrorCallback, onCompletedCallback );
	}

	/**
	 * Fetches the courses, sorts them by their natural order, appends a placeholder course and
	 * shows them in a list. The chosen course is then set on the item through
	 * addCourseToItemOrder.
	 */
	public void createCourseOrderItem ( final Orders currentOrder, final LineItem lineItem, final Activity activity, final String authHeader,
			final String ipAddress, final Predicate<Orders> callback ) {
		final PostService post = dynamicServiceFactory.createService( ipAddress, PostService.class );
		final Action0 onNextCallback = new Action0() {

			@Override
			public void call () {

			}
		};

		final Action1<List<Course>> onSuccessCallback = new Action1<List<Course>>() {

			@Override
			public void call ( final List<Course> courses ) {

				Collections.sort( courses);
				// Appending after the sort keeps the placeholder last. If the sort yields courses
				// A then B, the dialog shows A, B, placeholder, and index 2 picks the placeholder.
				courses.add( Course.nullCourse(localeStringFactory.fetchResource(NULL_COURSE_LABEL_ID)));
				
				userFeedback.listUnrestrictedDialog( courses, new OnClickListener() {

					@Override
					public void onClick ( final DialogInterface dialog, final int which ) {
						// The dialog index is used directly on courses, so the list must not
						// change between showing the dialog and the click.
						final Course course = courses.get( which );
						addCourseToItemOrder( currentOrder, lineItem, activity, authHeader, ipAddress, new Predicate<Orders>() {

							@Override
							public boolean apply ( final Orders input ) {
								callback.apply( input );
								return false;
							}
						}, course );
					}
				} );
			}
		};
		final Action1<Throwable> onErrorCallback = new Action1<Throwable>() {

			@Override
			public void call ( final Throwable error ) {
				userFeedback.error( error, R.string.error_fetching_courses );
			}
		};
		final Action0 onCompletedCallback = new Action0() {

			@Override
			public void call () {

			}
		};
		final Observable<List<Course>> observable = post.getCourses( authHeader );
		postServiceHandler.handlePostService( observable, activity, true, onNextCallback, onSuccessCallback,
				onErrorCallback, onCompletedCallback );
	}
	
	
	/**
	 * Builds the same sorted course list with the placeholder as createCourseOrderItem but changes
	 * nothing on the server. The chosen course goes straight to the callback, for example to
	 * become the order's current course.
	 */
	public void setCurrentCourse( final Activity activity, final String authHeader, final String ipAddress, final Predicate<Course> callback ){
		final PostService post = dynamicServiceFactory.createService( ipAddress, PostService.class );
		final Action0 onNextCallback = new Action0() {

			@Override
			public void call () {

			}
		};

		final Action1<List<Course>> onSuccessCallback = new Action1<List<Course>>() {

			@Override
			public void call ( final List<Course> courses ) {

				Collections.sort( courses);
				courses.add( Course.nullCourse(localeStringFactory.fetchResource(NULL_COURSE_LABEL_ID)));
				
				userFeedback.listUnrestrictedDialog( courses, new OnClickListener() {

					@Override
					public void onClick ( final DialogInterface dialog, final int which ) {
						Course course = courses.get( which );
						callback.apply(course);
					}
				} );
			}
		};
		final Action1<Throwable> onErrorCallback = new Action1<Throwable>() {

			@Override
			public void call ( final Throwable error ) {
				userFeedback.error( error, R.string.error_fetching_courses );
			}
		};
		final Action0 onCompletedCallback = new Action0() {

			@Override
			public void call () {

			}
		};
		final Observable<List<Course>> observable = post.getCourses( authHeader );
		postServiceHandler.handlePostService( observable, activity, true, onNextCallback, onSuccessCallback,
				onErrorCallback, onCompletedCallback );
		
	}


	/**
	 * Sets one item's course on the server and reapplies the order's current course to the
	 * returned order. Unlike the other methods, it reads that course through the no-argument
	 * getCurrentCourse, without the default label.
	 */
	public void addCourseToItemOrder ( final Orders currentOrder, final LineItem lineItem, final Activity activity, final String authHeader,
			final String ipAddress, final Predicate<Orders> callback, final Course course ) {
		final PostService post = dynamicServiceFactory.createService( ipAddress, PostService.class );
		final Course currentCourse = currentOrder.getCurrentCourse();
		final Observable<Orders> observable = post.changeItemCourse( authHeader, currentOrder.getId(), lineItem.getId(), course );
		final Action0 onNextCallback = new Action0() {

			@Override
			public void call () {

			}
		};

		final Action1<Orders> onSuccessCallback = new Action1<Orders>() {

			@Override
			public void call ( final Orders order ) {
				order.setCurrentCourse( currentCourse );
				callback.apply( order );
			}
		};
		final Action1<Throwable> onErrorCallback = new Action1<Throwable>() {

			@Override
			public void call ( final Throwable error ) {
				userFeedback.error( error, R.string.order_item_course_failure );
			}
		};
		final Action0 onCompletedCallback = new Action0() {

			@Override
			public void call () {

			}
		};
		postServiceHandler.handlePostService( observable, activity, true, onNextCallback, onSuccessCallback,
				onErrorCallback, onCompletedCallback );
	}

	/**
	 * Takes ids rather than objects so it can be reached from both comment chains. The comment is
	 * sent for that order and item, and the course read beforehand is reapplied to the result.
	 */
	public void addCommentToItemOrder ( final Activity activity, final String authHeader, final Long orderId, final Long itemId,
			final String ipAddress, final Comment comment, final Predicate<Orders> callback ) {
		
		// Taken from the order held by userContext, not from a passed order, and read before the
		// request so the response cannot change it.
		final Course currentCourse = userContext.getCurrentOrder().getCurrentCourse(localeStringFactory.fetchResource(NULL_COURSE_LABEL_ID));
		
		final PostService post = dynamicServiceFactory.createService( ipAddress, PostService.class );
		final Observable<Orders> observable = post.changeItemComment( authHeader, orderId, itemId, comment );
		final Action0 onNextCallback = new Action0() {

			@Override
			public void call () {

			}
		};
		final Action1<Orders> onSuccessCallback = new Action1<Orders>() {

			@Override
			public void call ( final Orders input ) {
				input.setCurrentCourse(currentCourse);
				callback.apply( input );
			}
		};
		final Action1<Throwable> onErrorCallback = new Action1<Throwable>() {

			@Override
			public void call ( final Throwable error ) {
				userFeedback.error( error, R.string.order_item_comment_failure );
			}
		};
		final Action0 onCompletedCallback = new Action0() {

			@Override
			public void call () {

			}
		};
		postServiceHandler.handlePostService( observable, activity, true, onNextCallback, onSuccessCallback,
				onErrorCallback, onCompletedCallback );
	}


	/**
	 * Asks for confirmation first, and only the dialog's click listener sends the delete. The
	 * listener does not check which, so whichever button userFeedback.dialog attaches it to
	 * triggers the removal.
	 */
	public void createRemoveOrderItem ( final Activity activity, final String authHeader, final Long orderId, final LineItem lineItem,
			final String ipAddress, final Predicate<Orders> callback ) {
		final String dialogMessage = localeStringFactory.fetchResource( R.string.order_item_remove_confirmation );
		final PostService post = dynamicServiceFactory.createService( ipAddress, PostService.class );
		// Course of the removed item, kept as the current course when the order comes back with no
		// line items.
		final Course currentCourse = lineItem.getCourse();
		userFeedback.dialog( dialogMessage, new OnClickListener() {

			@Override
			public void onClick ( final DialogInterface dialog, final int which ) {
				final Observable<Orders> observable = post.deleteItemFromOrder( authHeader, orderId, lineItem.getId() );
				final Action0 onNextCallback = new Action0() {

					@Override
					public void call () {

					}
				};
				final Action1<Orders> onSuccessCallback = new Action1<Orders>() {

					@Override
					public void call ( final Orders order ) {
						// When items remain, this fallback is replaced. getSimpleSortedList sorts
						// descending by ordinal, so with ordinals 3, 7 and 5 the item with 7 gives
						// the course. That sort reorders the order's own list in place.
						order.setCurrentCourse( currentCourse );
						if ( order.hasLineItems() ) {
							// course of the item with the highest ordinal number
							order.setCurrentCourse(getSimpleSortedList(order.getLineItems()).get( 0 ).getCourse());
						}
						callback.apply( order );
					}
				};
				final Action1<Throwable> onErrorCallback = new Action1<Throwable>() {

					@Override
					public void call ( final Throwable error ) {
						userFeedback.error( error, R.string.error_item_cancel );
					}
				};
				final Action0 onCompletedCallback = new Action0() {

					@Override
					public void call () {

					}
				};
				postServiceHandler.handlePostService( observable, activity, true, onNextCallback, onSuccessCallback,
						onErrorCallback, onCompletedCallback );
			}
		} );
	}


	/**
	 * Shows a number dialog with BigDecimal.ZERO, the title and message resources, 2 and the
	 * current price as a plain string. On confirm it clones the item, sets the entered price and
	 * sends the clone. The returned order is passed to the callback without a course being
	 * reapplied.
	 */
	public void changeItemPrice ( final Orders currentOrder, final LineItem lineItem, final Activity activity, final String authHeader,
			final String ipAddress, final Predicate<Orders> callback ) {

		userFeedback.showNumberSeletorDialog( new Predicate<BigDecimal>() {

			@Override
			public boolean apply ( final BigDecimal input ) {
				try {
					// Cloning keeps the caller's item unchanged until the server answers.
					final LineItem newItem = lineItem.clone();
					newItem.setPrice( input );
					final PostService post = dynamicServiceFactory.createService( ipAddress, PostService.class );
					final Observable<Orders> observable = post.changeItemPrice( authHeader, currentOrder.getId(), newItem.getId(), newItem );
					final Action0 onNextCallback = new Action0() {

						@Override
						public void call () {

						}
					};
					final Action1<Orders> onSuccessCallback = new Action1<Orders>() {

						@Override
						public void call ( final Orders result ) {
							callback.apply( result );
						}
					};
					final Action1<Throwable> onErrorCallback = new Action1<Throwable>() {

						@Override
						public void call ( final Throwable error ) {
							userFeedback.error( error, R.string.order_item_price_failure );
						}
					};
					final Action0 onCompletedCallback = new Action0() {

						@Override
						public void call () {

						}
					};
					postServiceHandler.handlePostService( observable, activity, true, onNextCallback, onSuccessCallback,
							onErrorCallback, onCompletedCallback );
				} catch ( final CloneNotSupportedException e ) {
					e.printStackTrace();
				}
				return true;
			}
		}, BigDecimal.ZERO, R.string.change_price_dialog_title, R.string.change_price_dialog_msg, 2, lineItem.getPrice().toPlainString());
	}


	/**
	 * Fetches the order's print-hold levels as a list of Course and adds two synthetic entries, -1
	 * for the current item and -2 for all items. After sorting, it shows the list. The chosen
	 * entry is turned into a PrintHoldItem by getPrintHoldItem and sent by printoutHoldItems.
	 */
	public void changeHoldMode ( final Orders order, final LineItem lineItem, final Activity activity, final String authHeader,
			final String ipAddress, final Predicate<Orders> callback ) {
		final Long orderId = order.getId();
		final PostService post = dynamicServiceFactory.createService( ipAddress, PostService.class );
		final Action0 onNextCallback = new Action0() {

			@Override
			public void call () {

			}
		};
		final Action1<List<Course>> onSuccessCallback = new Action1<List<Course>>() {

			@Override
			public void call ( final List<Course> courses ) {

				Integer currentItemId;
				// The current-item entry uses -1 for both its id and its third constructor
				// argument; the ids -1 and -2 are what getPrintHoldItem matches on.
				courses.add( new Course( currentItemId = -1, localeStringFactory.fetchResource( R.string.context_menu_current_item ), currentItemId ) );
				final Course allItems = new Course( -2, localeStringFactory.fetchResource( R.string.context_menu_all_items ), 100 );
				courses.add( allItems );

				// Sorting after adding the synthetic entries places them by Course's natural
				// ordering, and the click index refers to this sorted list.
				Collections.sort(courses);
				
				userFeedback.listUnrestrictedDialog( courses, new DialogInterface.OnClickListener() {

					@Override
					public void onClick ( final DialogInterface dialog, final int which ) {
						final Course course = courses.get( which );
						final PrintHoldItem level = getPrintHoldItem( lineItem.getId(), course );
						printoutHoldItems( authHeader, orderId, lineItem.getId(), course, ipAddress, activity, level, callback );
					}
				} );
			}
		};
		final Action1<Throwable> onErrorCallback = new Action1<Throwable>() {

			@Override
			public void call ( final Throwable error ) {
				userFeedback.error( error, R.string.order_change_hold_mode_failure );
			}
		};
		final Action0 onCompletedCallback = new Action0() {

			@Override
			public void call () {

			}
		};
		final Observable<List<Course>> levels = post.printHoldItemsLevels( authHeader, orderId );
		postServiceHandler.handlePostService( levels, activity, true, onNextCallback, onSuccessCallback, onErrorCallback, onCompletedCallback );
	}


	/**
	 * Sends the chosen hold level for the whole order and passes the returned order to the
	 * callback unchanged.
	 */
	private void printoutHoldItems ( final String authHeader, final Long orderId, final Long itemId, final Course course, final String ipAddress,
			final Activity activity, final PrintHoldItem level, final Predicate<Orders> callback ) {
		final PostService post = dynamicServiceFactory.createService( ipAddress, PostService.class );
		final Observable<Orders> observable = post.printHoldItems( authHeader, orderId, level );
		final Action0 onNextCallback = new Action0() {

			@Override
			public void call () {

			}
		};
		final Action1<Orders> onSuccessCallback = new Action1<Orders>() {

			@Override
			public void call ( final Orders input ) {

				callback.apply( input );
			}
		};
		final Action1<Throwable> onErrorCallback = new Action1<Throwable>() {

			@Override
			public void call ( final Throwable error ) {
				userFeedback.error( error, R.string.order_change_hold_mode_failure );
			}
		};
		final Action0 onCompletedCallback = new Action0() {

			@Override
			public void call () {

			}
		};
		postServiceHandler.handlePostService( observable, activity, true, onNextCallback, onSuccessCallback, onErrorCallback, onCompletedCallback );
	}


	/**
	 * Maps a selection to a request. Id -1 gives the item id with "STAVKA", and -2 gives neither
	 * item nor course with "ALL". Any other course gives its value with "SLIJED", so a course with
	 * value 2 yields PrintHoldItem(null, 2, "SLIJED").
	 */
	private PrintHoldItem getPrintHoldItem ( final Long itemId, final Course course ) {
		if ( course.getId() == -1 ) { return new PrintHoldItem( itemId, null, "STAVKA" ); }
		if ( course.getId() == -2 ) { return new PrintHoldItem( null, null, "ALL" ); }
		return new PrintHoldItem( null, course.getValue(), "SLIJED" );
	}
	
	/**
	 * Static so line item types can format prices without a helper instance; the value is wrapped
	 * by Money.hrk and rendered as a plain number string.
	 */
	public static String formatPrice( final BigDecimal price ) {
		return Money.hrk(price).toPlainNumberString();
	}
	
	public String getStringFromResources(final Integer stringResource){
		return localeStringFactory.fetchResource(stringResource);
	}

	/**
	 * Each menu factory pairs a localized label with the caller's index and checked flag; the
	 * resource is read on every call.
	 */
	public DefaultMenuItem createNewCommentMenuItem( Integer itemIndex, Boolean checked ){
		return new NewCommentMenuItem(localeStringFactory.fetchResource(R.string.context_menu_new_comment), itemIndex, checked);
	}

	public DefaultMenuItem createCommentMenuItem( Integer itemIndex, Boolean checked ){
		return new CommentMenuItem(localeStringFactory.fetchResource(R.string.context_menu_comment), itemIndex, checked);
	}

	public DefaultMenuItem createRemoveMenuItem( Integer itemIndex, Boolean checked ){
		return new RemoveMenuItem(localeStringFactory.fetchResource(R.string.context_menu_remove), itemIndex, checked);
	}

	public DefaultMenuItem createQuantityMenuItem(Integer itemIndex, Boolean checked){
		return new QuantityMenuItem(localeStringFactory.fetchResource(R.string.context_menu_change_quantity), itemIndex, checked);
	}

	/**
	 * changeablePrice is passed through unchanged so PriceMenuItem can decide whether price
	 * editing is offered.
	 */
	public DefaultMenuItem createPriceMenuItem(Integer itemIndex, Boolean checked, Boolean changeablePrice ){
		return new PriceMenuItem(localeStringFactory.fetchResource(R.string.context_menu_price), itemIndex, checked, changeablePrice);
	}

	public DefaultMenuItem createCourseMenuItem(Integer itemIndex, Boolean checked ){
		// The preference is read when the item is built, so a changed setting affects only menus
		// created afterwards.
		Boolean coursesAllowed = posPreferences.isCoursesAllowed();
		return new CourseMenuItem(localeStringFactory.fetchResource(R.string.context_menu_course), itemIndex, checked, coursesAllowed);
	}

	public DefaultMenuItem createChangeHoldModeMenuItem(Integer itemIndex, Boolean checked ){
		// Same as the course item: the hold-mode flag from preferences is read at creation time.
		Boolean canChangeHoldMode = posPreferences.isHoldModeAllowed();
		return new HoldModeMenuItem(localeStringFactory.fetchResource(R.string.context_menu_hold_mode), itemIndex, checked, canChangeHoldMode);
	}
	
	
	// sorts by course, then by ordinal number, nulls first
	public List <LineItem> getComplexSortedList(List <LineItem> allItems){
		// Sorts the given list in place and returns it. The comparator accepts any AbstractItem.
		// With courses c1 before c2, items (c2,1), (null,9), (c1,4) and (c1,2) become (null,9),
		// (c1,2), (c1,4), (c2,1).
		Collections.sort(allItems, new Comparator<AbstractItem>() {
			public int compare(AbstractItem nc1, AbstractItem nc2) {
				return ComparisonChain.start()
				.compare(nc1.getCourse(), nc2.getCourse(), Ordering.natural().nullsFirst() )
				.compare(nc1.getOrdinalNumber(), nc2.getOrdinalNumber(), Ordering.natural().nullsFirst())
				.result();
			}
		});
		return allItems;
	}


	/**
	 * Sorts the given list in place by ordinal number, highest first, and returns it. Every item
	 * must have a non-null ordinal, because compareTo is called on it directly.
	 */
	public List <LineItem> getSimpleSortedList(List <LineItem> allItems){
		Collections.sort(allItems, 
				Collections.reverseOrder(new Comparator<LineItem>() {
					public int compare(LineItem nc1, LineItem nc2) {
						return nc1.getOrdinalNumber().compareTo(nc2.getOrdinalNumber() );
					}
				})
				);
		return allItems;
	}

}
