/*
 * Shows a touch grid of menu groups and products for the order held in the shared user context,
 * backed by a remote service called through RxJava. Each reload fetches the top menu for the
 * order's price list. The Menu navigation stack kept in the user context decides whether "back"
 * refetches the top menu or a subgroup. The Rx callbacks rebuild the grid on the main thread
 * through OrderProductGridTable and re-wire click listeners for every menu they render, while a
 * footer panel tracks the order after each change. Setters run injection before the lifecycle
 * methods; event-bus subscriptions handle tab switches and prepaid card reads.
 */
package hr.selsano.post.client.ui.order.productgrid;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static rx.android.app.AppObservable.bindActivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.eventbus.Subscribe;

import hr.taltalix.pos.domain.commons.Course;
import hr.taltalix.pos.domain.commons.Menu;
import hr.taltalix.pos.domain.commons.MenuGroups;
import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.PrintHoldItem;
import hr.taltalix.pos.domain.commons.Product;
import hr.taltalix.pos.domain.commons.ProductGrid;
import hr.selsano.post.client.R;
import hr.selsano.post.client.RoboCustomActivity;
import hr.selsano.post.client.ui.order.TabChangedEvent;
import hr.selsano.post.client.ui.order.products.OrderProductsTable;
import hr.selsano.post.client.util.ActionBarMenuList.ActionBarMenuHelper;
import hr.selsano.post.client.util.DefaultTablesFactory.CurrentGridItemListener;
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
import rx.functions.Action0;
import rx.functions.Action1;

@ContentView(R.layout.order_product_grid_layout)
public class OrderProductGridActivity extends RoboCustomActivity {

	// injected fields

	private OrderProductGridTable orderProductGridTable;

	/**
	 * Builds the footer panel in productFooterPanel and hands back the updated order through a
	 * predicate.
	 */
	private OrderProductsTable orderProductsTable;

	/**
	 * Only passed to RegularProductLineItem when the user picks a course for the order.
	 */
	private LineItemHelper lineItemHelper;

	/**
	 * Handed to every grid item listener, and given the card id when a prepaid read event for this
	 * activity arrives.
	 */
	private ProductHelper productHelper;

	private UserContext userContext;

	private ActionBarMenuHelper actionBarMenuHelper;

	@Inject
	public void setActionBarMenuHelper(ActionBarMenuHelper actionBarMenuHelper)
	{
		this.actionBarMenuHelper = actionBarMenuHelper;
	}

	@Inject
	public void setOrderProductsTable(OrderProductsTable orderProductsTable) {
		this.orderProductsTable = orderProductsTable;
	}

	@Inject
	public void setOrderProductGridTable(
			OrderProductGridTable orderProductGridTable) {
		this.orderProductGridTable = orderProductGridTable;
	}

	/**
	 * Overrides the parent setter so this class keeps its own reference; all handlers read the
	 * current order and the menu group stack through it.
	 */
	@Inject
	@Override
	public void setUserContext(UserContext userContext) {
		this.userContext = userContext;
	}

	@Inject
	public void setProductHelper(ProductHelper productHelper) {
		this.productHelper = productHelper;
	}

	@Inject
	public void setLineItemHelper(LineItemHelper lineItemHelper) {
		this.lineItemHelper = lineItemHelper;
	}

	// application fields

	@InjectView(R.id.grid_groups_layout)
	private TableLayout gridLayout;

	@InjectView(R.id.group_name_button)
	private Button groupNameButton;

	@InjectView(R.id.info_group_name_button)
	private Button infoGroupNameButton;

	@InjectView(R.id.last_added_product_text_view)
	private TextView lastProductTextView;

	@InjectView(R.id.last_product_panel)
	private LinearLayout lastProductPanel;

	@InjectView(R.id.last_product_course_button)
	private Button lastProductCourseButton;

	@InjectView(R.id.last_product_panel_button)
	private Button lastProductButton;

	@InjectView(R.id.last_product_info_panel)
	private LinearLayout lastProductInfoPanel;

	@InjectView(R.id.info_product_price_text_view)
	private TextView lastProductInfoPriceTextView;

	@InjectView(R.id.info_product_text_view)
	private TextView lastProductInfoTextView;

	@InjectView(R.id.hold_mode_button)
	private Button holdModeButton;

	private ProgressDialog progressDialog;

	/**
	 * Holds only the most recent grid fetch: each fetch overwrites it, so onDestroy unsubscribes
	 * just that one.
	 */
	private Subscription listProductGridSubscription;

	/**
	 * When true, tapping a product fills the info panel with its name and price. The value is read
	 * at the moment a grid item is tapped and passed on with that tap.
	 */
	private Boolean infoModeEnabled;

	/**
	 * Starts true. onCardRead sets it false so that the next onStart keeps the menu stack and the
	 * next onResume skips clearLayout. onResume then sets it back to true.
	 */
	private Boolean refreshFlag = true;

	/**
	 * Compared with TabChangedEvent so that only the tab hosting this activity reacts.
	 */
	private String currentTabName;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Keeps the display awake while this window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Needed for the @Subscribe handlers below to receive events; undone in onDestroy.
		eventBus.register(this);
		this.currentTabName = (String) intentFactory.loadExtra(getIntent(), "TAB_NAME");
	}

	@Override
	protected void onStart() {
		super.onStart();
		progressDialog = postServiceHandler.createProgressDialog(this);
		final Orders currentOrder = userContext.getCurrentOrder();
		// Fails fast with a localized message when there is no current order, because every
		// listener below dereferences it.
		Preconditions.checkNotNull(currentOrder, localeStringFactory.fetchResource(R.string.error_empty_order));
		final Boolean coursesEnabled = posPreferences.isCoursesAllowed();
		// The course button is shown only when the preferences allow courses.
		lastProductCourseButton.setVisibility((coursesEnabled ? VISIBLE : GONE));
		lastProductCourseButton.setOnClickListener(getCourseMenuListener());
		// Resets navigation to an empty stack, except when returning from a card read, so the user
		// stays on the same grid level after the card reader.
		if (refreshFlag) {
			userContext.setMenuGroups(new MenuGroups());
		}
		infoModeEnabled = false;
		final Boolean holdModeEnabled = posPreferences.isHoldModeAllowed();
		// Sets the label from the order's stored hold mode before any toggle happens.
		refreshAfterChangeHoldMode(currentOrder.isHoldMode());
		holdModeButton.setVisibility((holdModeEnabled ? VISIBLE : GONE));
		holdModeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The auth header and the order are read at click time, so they reflect any order
				// replaced since onStart.
				final String autorization = posPreferences.getUserAuthHeader().get();
				final Orders currentOrder = userContext.getCurrentOrder();
				changeHoldMode(autorization, currentOrder.getId());
			}
		});
		// A long press offers a choice of print levels instead of toggling hold mode; returning
		// true stops the click from also firing.
		holdModeButton.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				final String autorization = posPreferences.getUserAuthHeader().get();
				final Orders currentOrder = userContext.getCurrentOrder();
				getPrintHoldMenuItems(autorization, currentOrder.getId());
				return true;
			}
		});

		// Every start shows the normal footer and hides the info panel, which matches
		// infoModeEnabled being reset above.
		lastProductPanel.setVisibility(VISIBLE);
		lastProductInfoPanel.setVisibility(GONE);

		// A long press on the last-product text enters info mode. The footer is swapped for the
		// info panel, which shows a zero price placeholder until a product is tapped.
		lastProductTextView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				infoModeEnabled = true;
				lastProductInfoTextView.setText(localeStringFactory.fetchResource(R.string.info_label));
				lastProductInfoPriceTextView.setText("0,00");
				lastProductPanel.setVisibility(GONE);
				lastProductInfoPanel.setVisibility(VISIBLE);
				userFeedback.shortToast(localeStringFactory.fetchResource(R.string.info_mode_enabled_message));
				return true;
			}
		});

		// A long press on the info text leaves info mode and restores the footer.
		lastProductInfoTextView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				infoModeEnabled = false;
				lastProductInfoPanel.setVisibility(GONE);
				lastProductPanel.setVisibility(VISIBLE);
				userFeedback.shortToast(localeStringFactory.fetchResource(R.string.info_mode_disabled_message));
				return true;
			}
		});

		// Both group buttons share the same behaviour: a tap goes up one level and a long press
		// jumps to the root menu.
		groupNameButton.setOnClickListener(getGroupNameListener());
		groupNameButton.setOnLongClickListener(getRootMenuListener());
		infoGroupNameButton.setOnClickListener(getGroupNameListener());
		infoGroupNameButton.setOnLongClickListener(getRootMenuListener());
	}

	/**
	 * Both labels are kept in sync because either panel may be the visible one.
	 */
	private void changeMenuGroupLabels(String label) {
		groupNameButton.setText(label);
		infoGroupNameButton.setText(label);
	}

	@Override
	protected void onResume() {
		super.onResume();
		lastProductPanel.setVisibility(VISIBLE);
		lastProductInfoPanel.setVisibility(GONE);
		// Skips the reload right after a card read, keeping the grid the user was on.
		if (refreshFlag) {
			clearLayout();
		}
		refreshFlag = true;
	}

	@Subscribe
	public void onTabChangedEvent(TabChangedEvent tabChangedEvent) {
		logger.info(" TAB CHANGE EVENT ----- " + tabChangedEvent.getCurrentTab());
		if (tabChangedEvent.getCurrentTab().equals(currentTabName)) {
			infoModeEnabled = false;
			hideKeyboard(getWindow().getContext(), getCurrentFocus());
		}
	}

	/**
	 * Starts the asynchronous grid fetch for the order's price list and rebuilds the footer
	 * straight away from the cached order. It alerts and stops if there is no current order.
	 */
	private void reloadOrder() {
		final String autorization = posPreferences.getUserAuthHeader().get();
		final Orders currentOrder = userContext.getCurrentOrder();
		if (currentOrder == null) {
			userFeedback.alert(localeStringFactory.fetchResource(R.string.error_empty_order));
			return;
		}
		fetchGridGroups(autorization, currentOrder.getPriceList().getId());
		productFooterPanel(currentOrder);
	}

	/**
	 * The server toggles hold mode and returns the updated order. That order replaces the cached
	 * one and drives the "(H)" label.
	 */
	private void changeHoldMode(final String autorization, final Long orderId) {
		bindActivity(this, postService.get().changeHoldMode(autorization, orderId)).subscribeOn(ioScheduler)
				.observeOn(mainThreadScheduler).doOnSubscribe(new Action0() {
					@Override
					public void call() {
					}
				}).subscribe(new Action1<Orders>() {
					@Override
					public void call(Orders order) {
						userContext.setCurrentOrder(order);
						refreshAfterChangeHoldMode(order.isHoldMode());
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable error) {
						userFeedback.error(error, R.string.error_fetching_product_groups);
					}
				});
	}

	/**
	 * Fetches the print levels for the order and adds a synthetic entry with id -2. The dialog's
	 * "which" index maps directly onto this list, so the entry is appended after the fetched
	 * courses and does not shift their positions.
	 */
	private void getPrintHoldMenuItems(final String autorization, final Long orderId) {
		bindActivity(this, postService.get().printHoldItemsLevels(autorization, orderId)).subscribeOn(ioScheduler)
				.observeOn(mainThreadScheduler).doOnSubscribe(new Action0() {
					@Override
					public void call() {
					}
				}).subscribe(new Action1<List<Course>>() {
					@Override
					public void call(final List<Course> courses) {
						final Course allOrderItems = new Course(-2,
								localeStringFactory.fetchResource(R.string.context_menu_all_items), 100);
						// Mutates the list returned by the service, so that list must allow
						// adding.
						courses.add(allOrderItems);
						userFeedback.listUnrestrictedDialog(courses, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								final Course selectedCourse = courses.get(which);
								printoutHoldItems(autorization, orderId, selectedCourse);
							}
						});
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable error) {
						userFeedback.error(error, R.string.order_change_hold_mode_failure);
					}
				});
	}

	/**
	 * Chooses the request by course id. Id -1 gives a request carrying the order id, id -2 one
	 * with neither id, and any other id a request carrying the course value.
	 */
	private PrintHoldItem getPrintHoldItem(Long orderId, Course course) {
		if (course.getId() == -1)
			return new PrintHoldItem(orderId, null, "STAVKA");
		else if (course.getId() == -2) {
			return new PrintHoldItem(null, null, "ALL");
		} else {
			return new PrintHoldItem(null, course.getValue(), "SLIJED");
		}

	}

	private void printoutHoldItems(final String autorization, final Long orderId, final Course course) {
		final PrintHoldItem printHoldItem = getPrintHoldItem(null, course);
		bindActivity(this, postService.get().printHoldItems(autorization, orderId, printHoldItem))
				.subscribeOn(ioScheduler).observeOn(mainThreadScheduler).doOnSubscribe(new Action0() {
					@Override
					public void call() {
					}
				}).subscribe(new Action1<Orders>() {
					@Override
					public void call(Orders order) {
						userContext.setCurrentOrder(order);
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable error) {
						userFeedback.error(error, R.string.order_change_hold_mode_failure);
					}
				});
	}

	/**
	 * Example: holdMode true gives "(H) ON", false gives "(H) OFF".
	 */
	private void refreshAfterChangeHoldMode(boolean holdMode) {
		String holdModeStatus = (holdMode) ? "ON" : "OFF";
		holdModeButton.setText("(H) " + holdModeStatus);
	}

	/**
	 * Loads the top-level menu. The grid is emptied as soon as the request is subscribed. On
	 * success the shared stack is reset to this menu as root, and listeners bound to this menu are
	 * installed before the grid is built, because taps index into this menu's items.
	 */
	private void fetchGridGroups(final String autorization, final Long cennikId) {
		listProductGridSubscription = bindActivity(this, postService.get().listGridMenu(autorization, cennikId))
				.subscribeOn(ioScheduler).observeOn(mainThreadScheduler).doOnSubscribe(new Action0() {
					@Override
					public void call() {
						gridLayout.removeAllViews();
					}
				}).subscribe(new Action1<Menu>() {
					@Override
					public void call(Menu menu) {
						// The stack is cleared before rooting, so that afterwards the root is the
						// only level and a later "back" stops there.
						userContext.getMenuGroups().clear();
						userContext.getMenuGroups().setRootId(menu.getId(), menu.getName());
						orderProductGridTable
								.setClickGridItemListener(getGridItemListener(menu, autorization, cennikId));
						orderProductGridTable.setLongPressGridItemListener(getGridItemLongPressListener(menu,
								autorization));
						orderProductGridTable.createTableGrid(menu, gridLayout, groupNameButton);
						changeMenuGroupLabels(menu.getName());
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable error) {
						userFeedback.error(error, R.string.error_fetching_product_groups);
					}
				});
	}

	/**
	 * Loads one subgroup's menu and renders it like fetchGridGroups. It does not touch the menu
	 * stack, because the caller has already popped it to the target level.
	 */
	private void fetchGridSubGroup(final String autorization, final Long cennikId, Long groupId) {
		listProductGridSubscription = bindActivity(this,
				postService.get().listGridMenuItems(autorization, cennikId, groupId)).subscribeOn(ioScheduler)
				.observeOn(mainThreadScheduler).doOnSubscribe(new Action0() {
					@Override
					public void call() {
					}
				}).subscribe(new Action1<Menu>() {
					@Override
					public void call(Menu menu) {
						orderProductGridTable
								.setClickGridItemListener(getGridItemListener(menu, autorization, cennikId));
						orderProductGridTable.setLongPressGridItemListener(getGridItemLongPressListener(menu,
								autorization));
						orderProductGridTable.createTableGrid(menu, gridLayout, groupNameButton);
						changeMenuGroupLabels(menu.getName());
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable error) {
						userFeedback.error(error, R.string.error_fetching_product_groups);
					}
				});
	}

	/**
	 * Builds the tap handler for one rendered menu: the position is an index into menu.getItems().
	 * The item's itemClickListener reports back through three predicates: an updated order
	 * refreshes the footer, a submenu re-renders the grid with new listeners, and a product fills
	 * the info panel in info mode.
	 */
	private CurrentGridItemListener getGridItemListener(final Menu menu, final String autorization,
			final Long cennikId) {
		// Read once when the listener is built, not on each tap.
		final String ipAddress = posPreferences.getPosAndroidIpAddress().get();
		final Activity currentActivity = this;
		return new CurrentGridItemListener() {
			@Override
			public void execute(Integer position) {
				ProductGrid product = menu.getItems().get(position);
				final Orders currentOrder = userContext.getCurrentOrder();
				product.itemClickListener(product, gridLayout, groupNameButton, currentActivity, ipAddress,
						autorization, cennikId,
						new Predicate<Orders>() {
							@Override
							public boolean apply(Orders order) {
								// Copies the course from the order as it was at tap time onto the
								// returned order, so the selected course survives the update. A
								// default label is used when no course is set.
								order.setCurrentCourse(currentOrder.getCurrentCourse(localeStringFactory
										.fetchResource(LineItemHelper.NULL_COURSE_LABEL_ID)));
								productFooterPanel(order);
								return false;
							}
						}, new Predicate<Menu>() {

							@Override
							public boolean apply(Menu menu) {
								// The listeners are recreated for the submenu, because the old
								// ones index into the previous menu's items.
								orderProductGridTable.setClickGridItemListener(getGridItemListener(menu,
										autorization, cennikId));
								orderProductGridTable.setLongPressGridItemListener(getGridItemLongPressListener(
										menu, autorization));
								orderProductGridTable.createTableGrid(menu, gridLayout, groupNameButton);
								changeMenuGroupLabels(menu.getName());
								return false;
							}
						}, new Predicate<Product>() {
							@Override
							public boolean apply(Product product) {
								if (infoModeEnabled) {
									lastProductInfoTextView.setText(localeStringFactory
											.fetchResource(R.string.info_label) + ": " + product.getName());
									lastProductInfoPriceTextView.setText(product.getFormatedPriceString(product
											.getPrice()));
								}
								return false;
							}
						}, productHelper, currentOrder, infoModeEnabled);

			}
		};
	}

	/**
	 * Long-press counterpart of getGridItemListener: it only reports order updates, which refresh
	 * the footer after carrying over the course.
	 */
	private CurrentGridItemListener getGridItemLongPressListener(final Menu menu, final String autorization) {
		final String ipAddress = posPreferences.getPosAndroidIpAddress().get();
		final Activity currentActivity = this;
		return new CurrentGridItemListener() {
			@Override
			public void execute(Integer position) {
				ProductGrid product = menu.getItems().get(position);
				final Orders currentOrder = userContext.getCurrentOrder();
				product.itemLongPressListener(product, currentActivity, ipAddress, autorization,
						new Predicate<Orders>() {
					@Override
					public boolean apply(Orders order) {
						order.setCurrentCourse(currentOrder.getCurrentCourse(localeStringFactory
								.fetchResource(LineItemHelper.NULL_COURSE_LABEL_ID)));
						productFooterPanel(order);
						return true;
					}
				}, productHelper, currentOrder, infoModeEnabled);

			}
		};
	}

	/**
	 * Goes up one level. At the root (size 1) it does nothing. Otherwise it pops the last entry
	 * and looks at the new last one. Example: a stack of root, A, B becomes root, A, and A's items
	 * are fetched. A stack of root, A becomes root alone, and the top menu is refetched.
	 */
	private OnClickListener getGroupNameListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final String autorization = posPreferences.getUserAuthHeader().get();
				final Long cennikId = userContext.getCurrentOrder().getPriceList().getId();
				Collections.sort(userContext.getMenuGroups().getItems(), Collections.reverseOrder());
				if (userContext.getMenuGroups().getSize() == 1) {
					return;
				}
				userContext.getMenuGroups().removeLast();
				if (userContext.getMenuGroups().getLastMenuItem().getMenuId()
						.equals(userContext.getMenuGroups().getRootId())) {
					fetchGridGroups(autorization, cennikId);
				} else {
					fetchGridSubGroup(autorization, cennikId, userContext.getMenuGroups().getLastId());
				}
			};
		};
	}

	/**
	 * Jumps straight to the top menu. It returns false at the root so that the long press is not
	 * consumed when nothing happens.
	 */
	private OnLongClickListener getRootMenuListener() {
		return new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				if (userContext.getMenuGroups().getSize() == 1) {
					return false;
				}

				final String autorization = posPreferences.getUserAuthHeader().get();
				final Long cennikId = userContext.getCurrentOrder().getPriceList().getId();
				fetchGridGroups(autorization, cennikId);
				return true;
			}
		};
	}

	/**
	 * Builds the footer for the given order. Its callback stores the order the footer reports,
	 * then rebuilds the footer from that order, so each change made in the footer refreshes it
	 * again.
	 */
	private void productFooterPanel(Orders order) {
		final String ipAddress = posPreferences.getPosAndroidIpAddress().get();
		final String authorization = posPreferences.getUserAuthHeader().get();
		orderProductsTable.createPanelFooter(lastProductPanel, lastProductTextView, this, lastProductButton,
				lastProductCourseButton, order, ipAddress, authorization, new Predicate<Orders>() {
					@Override
					public boolean apply(Orders input) {
						userContext.setCurrentOrder(input);
						productFooterPanel(input);
						return false;
					}
				});
	}

	/**
	 * Opens course selection. The chosen course is stored on the current order and shown on the
	 * course button. An empty string stands in here when the address preference is absent.
	 */
	private OnClickListener getCourseMenuListener() {
		final Activity currentActivity = this;
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				RegularProductLineItem regularProductLineItem = new RegularProductLineItem();
				regularProductLineItem.setCurrentCourse(posPreferences.getUserAuthHeader().get(), posPreferences
						.getPosAndroidIpAddress().or(""), currentActivity, new Predicate<Course>() {
					@Override
					public boolean apply(Course input) {
						Orders order = userContext.getCurrentOrder();
						order.setCurrentCourse(input);
						userContext.setCurrentOrder(order);
						lastProductCourseButton.setText(input.getLabel());
						return false;
					}
				}, lineItemHelper);
			}
		};
	}

	/**
	 * Does nothing until the views are injected.
	 */
	private void clearLayout() {
		if (gridLayout != null) {
			reloadOrder();
			// Runs after reloadOrder has subscribed. Results arrive later on the main thread, so
			// clearing here cannot remove the newly built grid.
			gridLayout.removeAllViews();
			hideKeyboard(this, getCurrentFocus());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the latest grid fetch is unsubscribed here; earlier ones are bound to the activity
		// through bindActivity.
		if (listProductGridSubscription != null)
			listProductGridSubscription.unsubscribe();
		eventBus.unregister(this);
	}

	public TableLayout getGridLayout() {
		return this.gridLayout;
	}

	public TextView getLastProductTextView() {
		return lastProductTextView;
	}

	public Button getGroupNameButton() {
		return groupNameButton;
	}

	public Button getLastProductCourseButton() {
		return lastProductCourseButton;
	}

	public Button getLastProductButton() {
		return lastProductButton;
	}

	@Override
	public void onBackPressed() {
		actionBarMenuHelper.finishOrder(userContext.getCurrentOrder(),
				posPreferences.getUserAuthHeader().get(),
				posPreferences.getPosAndroidIpAddress().get(),
				OrderProductGridActivity.this, postServiceHandler,true);
	}

	@Subscribe
	public void onCardRead(PrepaidReadEvent prepaidReadEvent) {
		if (prepaidReadEvent.getActivityFrom().equals(getClass().getName())) {
			logger.info("Subscribe prepaid " + prepaidReadEvent.getActivityFrom());
			productHelper.executeCallback(prepaidReadEvent.getCardId());
			// don't do anything onResume()
			refreshFlag = false;
		}

	}

}
