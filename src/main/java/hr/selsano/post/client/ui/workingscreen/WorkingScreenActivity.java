/*
 * Main hub screen after login, offering navigation to the order, receipt, union, print-job,
 * guest-order and reservation screens, plus actions that call the post service: create an order,
 * print the shift review, make a flexi card payment, look up paycard info, and log out. All button
 * wiring happens in onStart, and license flags in the inherited preferences decide which optional
 * buttons show. Network calls run on the IO scheduler, report on the main thread, and share one
 * progress dialog. Card reads come back either through predicate callbacks or as event-bus events,
 * which this activity receives only between its register call in onCreate and its unregister call
 * in onDestroy.
 */
package hr.selsano.post.client.ui.workingscreen;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.eventbus.Subscribe;

import hr.taltalix.pos.domain.commons.CardDataWithQuantity;
import hr.taltalix.pos.domain.commons.Message;
import hr.taltalix.pos.domain.commons.NewOrderParameters;
import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.UserLogin;
import hr.taltalix.pos.domain.commons.cardReader.TrackDataStringWrapper;
import hr.selsano.post.client.NotificationService;
import hr.selsano.post.client.R;
import hr.selsano.post.client.RoboCustomActivity;
import hr.selsano.post.client.ui.guestsorder.GuestOrdersActivity;
import hr.selsano.post.client.ui.login.LoginActivity;
import hr.selsano.post.client.ui.order.OrderTabsActivity;
import hr.selsano.post.client.ui.orderslist.OrderListActivity;
import hr.selsano.post.client.ui.orderunion.OrderUnionActivity;
import hr.selsano.post.client.ui.printjobs.PrintJobsActivity;
import hr.selsano.post.client.ui.receiptlist.ReceiptListActivity;
import hr.selsano.post.client.ui.tablereservations.TableReservationsActivity;
import hr.selsano.post.client.util.ActionBarMenuList.ActionBarMenuHelper;
import hr.selsano.post.client.util.ExternalCardReadCommunication;
import hr.selsano.post.client.util.PaymentProvider;
import hr.selsano.post.client.util.UserContext;
import hr.selsano.post.client.util.userFeedback.cardReadersEvents.FlexiPaymentEvent;
import hr.selsano.post.client.util.userFeedback.cardReadersEvents.PaycardInfoReadEvent;

import java.math.BigDecimal;
import java.util.Map;

import javax.inject.Inject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import rx.Subscription;
import rx.android.app.AppObservable;
import rx.functions.Action0;
import rx.functions.Action1;

@ContentView(R.layout.working_screen_layout)
public class WorkingScreenActivity extends RoboCustomActivity{

	@InjectView(R.id.new_order_button) 
	private Button newOrderButton;
	
	@InjectView(R.id.order_list_button)
	private Button orderListButton;
	
	@InjectView(R.id.receipt_list_button)
	private Button receiptListButton;
	
	@InjectView(R.id.message_button)
	private Button messageButton;
	
	@InjectView(R.id.logout_button)
	private Button logoutButton;
	
	@InjectView(R.id.guest_orders_button)
	private Button guestOrdersButton;
	
	@InjectView(R.id.shift_review_button)
	private Button shiftReviewButton;
	
	@InjectView(R.id.order_union_button)
	private Button orderUnionButton;
	
	@InjectView(R.id.print_jobs_button)
	private Button printJobsButton;

	@InjectView(R.id.paycard_info_button)
	private Button paycardInfoButton;

    @InjectView(R.id.table_reservation_button)
    private Button tableReservationButton;
	
	@InjectView(R.id.flexi_pansion_button)
	private Button flexiButton;
	/**
	 * Shared by createNewOrder, shiftPayments and logout; each starts it on subscribe and stops it
	 * on both success and error. It is rebuilt on every onStart.
	 */
	private ProgressDialog progressDialog;
	private NewOrderParameters newOrderParameters;
	private ActionBarMenuHelper actionBarMenuHelper;
	
	/**
	 * Kept only so onDestroy can cancel a logout still in flight.
	 */
	private Subscription logoutSubscription;
	private UserContext userContext;
	private ExternalCardReadCommunication cardReadCommunication;


    /**
     * Tag passed to paycardInfo and compared in subscriber(PaycardInfoReadEvent), so that only
     * card reads started from this screen open the info dialog here.
     */
    private final String thisActivity = "workingScreenActivity";

	public WorkingScreenActivity(){
	}

	@Override
	@Inject public void setUserContext(UserContext userContext) {
		this.userContext = userContext;
	}

	@Inject public void setNewOrderParameters(NewOrderParameters newOrderParameters) {
		this.newOrderParameters = newOrderParameters;
	}

	@Inject public void setActionBarMenuHelper(ActionBarMenuHelper actionBarMenuHelper) {
		this.actionBarMenuHelper = actionBarMenuHelper;
	}

	@Inject public void setCardReadCommunication(ExternalCardReadCommunication cardReadCommunication) {
		this.cardReadCommunication = cardReadCommunication;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display on for as long as this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Registration lets the two @Subscribe methods receive bus events; it is paired with
		// unregister in onDestroy.
		eventBus.register(this);
	}
	
	/**
	 * Compares the fully qualified class name with the component class of each running service
	 * reported by ActivityManager, asking for up to Integer.MAX_VALUE entries. It returns true if
	 * any service matches, and false when none is running.
	 */
	public boolean checkServiceRunning(Class<?> classToCheack){
		boolean serviceIsRunning = false;
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (classToCheack.getName().equals(service.service.getClassName())) {
                serviceIsRunning = true;
            }
        }
        return serviceIsRunning;
	}

	@Override
	protected void onStart() {
		super.onStart();
        // The header is read once here and captured by the listeners below, so they keep this
        // value until the next onStart.
        String userAuthHeader = posPreferences.getUserAuthHeader().get();

        String ipAddress = posPreferences.getPosAndroidIpAddress().get();
        final Activity currentActivity = this;


		progressDialog = postServiceHandler.createProgressDialog(this);
		// The dialog collects order parameters; its callback then passes the injected
		// newOrderParameters field, together with the captured header, to createNewOrder.
		newOrderButton.setOnClickListener(v -> actionBarMenuHelper.createOrderParamsDialog(newOrderParameters, currentActivity, userAuthHeader,
                postServiceHandler,newOrderParameters1 -> createNewOrder(userAuthHeader, newOrderParameters)));
		orderListButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				intentFactory.goToActivity(OrderListActivity.class);
			}
		});
		receiptListButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				intentFactory.goToActivity(ReceiptListActivity.class);
			}
		});
		messageButton.setOnClickListener(v -> actionBarMenuHelper.printMessage(currentActivity,  postServiceHandler,userAuthHeader));

		orderUnionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				intentFactory.goToActivity(OrderUnionActivity.class);
			}
		});
		// These helpers set visibility from license flags and also attach click listeners.
		prepareGuestOrderButton();
		preparePaycardInfoButton(currentActivity);

		printJobsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				intentFactory.goToActivity(PrintJobsActivity.class);
			}
		});
		shiftReviewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				shiftPayments(userAuthHeader);
			}
		});

		prepareTableReservationButton();
		prepareFlexiButton(userAuthHeader);

		logoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				logout();
			}
		});
		logoutButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				forceLogout();
				// Returning true consumes the long press, so the regular logout does not fire too.
				return true;
			}
		});

        // Called last, after every button is wired.
        notificationServiceConnect();

	}

    private void preparePaycardInfoButton(Activity currentActivity) {
        // GONE removes the button from the layout entirely rather than just hiding it. The
        // listener is still attached either way.
        int visibility = posPreferences.isPaycardLicense() ? View.VISIBLE : View.GONE;
        paycardInfoButton.setVisibility(visibility);
        paycardInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The IP address is read from preferences on each click, unlike the header
                // captured in onStart.
                actionBarMenuHelper.paycardInfo(currentActivity,   postServiceHandler,  posPreferences.getPosAndroidIpAddress().get(), thisActivity);
            }
        });
    }
	private boolean isPaycardLicense(){
		return posPreferences.isPaycardLicense() || isPrepaidLicense();
	}
	private boolean isPrepaidLicense(){
		return posPreferences.isPaycardLicense() && posPreferences.isPrepaidLicense();
	}

	private void prepareGuestOrderButton() {
		int visibility = posPreferences.isPsoLicense() ? View.VISIBLE : View.GONE;
		guestOrdersButton.setVisibility(visibility);

		guestOrdersButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				intentFactory.goToActivity(GuestOrdersActivity.class);
			}
		});
	}

    private void prepareTableReservationButton(){
        int visibility = posPreferences.isTableReservationLicense() ? View.VISIBLE : View.GONE;
        tableReservationButton.setVisibility(visibility);
        tableReservationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intentFactory.goToActivity(TableReservationsActivity.class);
            }
        });
    }

	 /**
	  * A short click pays a quantity of exactly 1. A long press opens the quantity selector,
	  * preset to 1 and shown as "1.000", and pays whatever quantity is chosen there.
	  */
	 private void prepareFlexiButton(final String userAuthHeader) {
	        int visibility = posPreferences.isFlexiPansionEnabled() ? View.VISIBLE : View.GONE;
	        flexiButton.setVisibility(visibility);
	        flexiButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	            	flexiPayment(userAuthHeader, BigDecimal.ONE);
	            }
	        });
			flexiButton.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					userFeedback.showQuantitySelectorDialog(new Predicate<BigDecimal>() {
						@Override
						public boolean apply(BigDecimal bigDecimal) {
							flexiPayment(userAuthHeader, bigDecimal);
							return false;
						}
					}, BigDecimal.ONE,"1.000");
					return true;
				}
			});
	    }

	/**
	 * Starts the notification service only when three conditions hold: it is not already
	 * connected, the launching intent carries forceReconnect=true, and a service URL is
	 * configured. In every other case it returns without doing anything.
	 */
	private void notificationServiceConnect() {

        if (NotificationService.isNotificationServiceConnected()){
            // gotovo nista ne radim
            return;
        }

        // A missing extra defaults to false, so an ordinary launch never starts the service.
        boolean orderList = getIntent().getBooleanExtra("forceReconnect", false);
        if (!orderList) return;

		Optional<String> notificationServiceUrlOpt = posPreferences.getNotificationServiceUrl();

		if (notificationServiceUrlOpt.isPresent()) {
			String notificationServiceUrl = notificationServiceUrlOpt.get();

			// ImmutableMap.of rejects null values with a NullPointerException, so every one of
			// these four values must be non-null.
			Map<String, Object> intentParameters =  ImmutableMap.of(
					"androidId", posPreferences.getAndroidId(),
					"kasa", posPreferences.getPosIdentifier().get(),
					"url", notificationServiceUrl,
					"konobar", userContext.getCurrentCashier().getIdentifier()
			);

			startService(intentFactory.createIntentParametrized(NotificationService.class, intentParameters));
		}
	}

    /**
     * Runs asynchronously and always returns false straight away, before the request finishes.
     */
    private boolean createNewOrder(String userAuthHeader, NewOrderParameters newOrderParameters) {
		postService.get().createNewOrder(userAuthHeader, newOrderParameters)
				.subscribeOn(ioScheduler)
				.observeOn(mainThreadScheduler)
				.doOnSubscribe(new Action0() {
					@Override
					public void call() {
						postServiceHandler.startProgressDialog(progressDialog);
					}
				})
				.subscribe(new Action1<Orders>() {
					@Override
					public void call(Orders orders) {
						postServiceHandler.stopProgressDialog(progressDialog);
						// The tabs screen receives the created order under "ORDER" and opens on
						// the product grid tab via "TAB".
						Intent intentOrderTabs = intentFactory.createIntentParametrized(OrderTabsActivity.class, "ORDER", orders,
								"TAB", OrderTabsActivity.PRODUCT_GRID_TAB_INDEX);
						// Clearing the stack down to the order list before opening the tabs means
						// that going back from the new order lands on the order list, not on this
						// screen.
						intentFactory.goToActivityClearActivityStack(OrderListActivity.class);
						intentFactory.startActivityFromIntent(intentOrderTabs);

					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						postServiceHandler.stopProgressDialog(progressDialog);
						userFeedback.error(throwable, R.string.error_creating_order);
					}
				});
		return false;
	}
	
	/**
	 * A non-empty terminal name that does not match PaymentProvider.WORLDLINE (ignoring case)
	 * sends the read through the external terminal. A null name, an empty name or a WORLDLINE name
	 * uses cardReader directly.
	 */
	private void flexiPayment(final String userAuthHeader, final BigDecimal quantity) {
		if (!Strings.isNullOrEmpty(posPreferences.getTerminalName())
				&& !posPreferences.getTerminalName().equalsIgnoreCase(PaymentProvider.WORLDLINE.toString())){
			readThroughCardTerminal(userAuthHeader, quantity, this);
		} else {
			cardReader.readCard(new Predicate<TrackDataStringWrapper>() {
				@Override
				public boolean apply(TrackDataStringWrapper trackDataStringWrapper) {
					// Pairs the raw track data with the requested quantity, e.g. a long-press
					// choice of 3 becomes card data with quantity 3.
					CardDataWithQuantity cardData = new CardDataWithQuantity(trackDataStringWrapper, quantity);
					doFlexiPayment(userAuthHeader, cardData);
					return false;
				}
			}, this, FlexiPaymentEvent.create(quantity) );
		}
		
		
	}

	/**
	 * Same payment flow as the direct reader path; cardReader is handed to the external
	 * communication along with the activity.
	 */
	private void readThroughCardTerminal(String userAuthHeader, BigDecimal quantity, Activity currentActivity) {
		cardReadCommunication.readCard(new Predicate<TrackDataStringWrapper>() {
			@Override
			public boolean apply(TrackDataStringWrapper trackDataStringWrapper) {
				CardDataWithQuantity cardData = new CardDataWithQuantity(trackDataStringWrapper, quantity);
				doFlexiPayment(userAuthHeader, cardData);
				return false;
			}
		}, currentActivity, cardReader, FlexiPaymentEvent.create(quantity));
	}


	/**
	 * The flag true and the two empty Action0 callbacks are passed straight to handlePostService.
	 * The only visible outcomes are a success toast, or an error that is both logged and shown to
	 * the user.
	 */
	private void doFlexiPayment(String userAuthHeader, CardDataWithQuantity cardData) {
		postServiceHandler.handlePostService(postService.get().flexiPaycardPayment(userAuthHeader, cardData), this, true,
				new Action0() {
					@Override
					public void call() {
					}
				}, new Action1<Message>() {
					@Override
					public void call(Message message) {
						userFeedback.shortToast(localeStringFactory.fetchResource(R.string.order_paid_success));
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						logger.error("FLEXI payment error --> "+throwable.getMessage());
						userFeedback.error(throwable, R.string.error_card_payment);
					}
				}, new Action0() {
					@Override
					public void call() {
					}
				});
	}


	/**
	 * Fetches the shift payment summary and prints it. The print callback always returns false.
	 */
	private void shiftPayments(String userAuthHeader) {
		final Predicate<Boolean> callback  = new Predicate<Boolean>() {
			@Override
			public boolean apply(Boolean aBoolean) {
				return false;
			}
		};
		final Activity currentActivity = this;
		postService.get().shiftPayments(userAuthHeader)
				.subscribeOn(ioScheduler)
				.observeOn(mainThreadScheduler)
				.doOnSubscribe(new Action0() {
					@Override
					public void call() {
						postServiceHandler.startProgressDialog(progressDialog);
					}
				})
				.subscribe(new Action1<Message>() {
					@Override
					public void call(Message message) {
						postServiceHandler.stopProgressDialog(progressDialog);
						// Set before printing, so that a failed print is not reported as an error
						// for this summary.
						message.setIgnorePrintFailures(true);
						actionBarMenuHelper.print(message, printer, callback, currentActivity);
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						postServiceHandler.stopProgressDialog(progressDialog);
						userFeedback.error(throwable, R.string.error_http_service);
					}
				});
	}



	/**
	 * Fails fast with a NullPointerException from checkNotNull when there is no current login,
	 * before any request is sent.
	 */
	private void logout() {
		String userAuthHeader = posPreferences.getUserAuthHeader().get();
		UserLogin currentUserLogin = userContext.getCurrentUserLogin();
		Preconditions.checkNotNull(currentUserLogin);
		// bindActivity ties delivery of the logout result to this activity's lifecycle.
		logoutSubscription = AppObservable.bindActivity(this, postService.get().logout(userAuthHeader, currentUserLogin))
				.subscribeOn(ioScheduler)
				.observeOn(mainThreadScheduler)
				.doOnSubscribe(new Action0() {
					@Override
					public void call() {
						postServiceHandler.startProgressDialog(progressDialog);
					}
				})
				.subscribe(new Action1<Message>() {
					@Override
					public void call(Message message) {
						postServiceHandler.stopProgressDialog(progressDialog);
						userFeedback.shortToast(localeStringFactory.fetchResource(R.string.cashier_logout));
						// The login is cleared and the stack reset only after the server confirms
						// the logout. On error the user stays here and sees a long toast.
						userContext.setCurrentUserLogin(null);
						intentFactory.goToActivityClearActivityStack(LoginActivity.class);
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						postServiceHandler.stopProgressDialog(progressDialog);
						String message = getThrowableMessage(throwable, R.string.error_logging_out);
						userFeedback.longToast(message);
					}
				});
		// Runs right after subscribing, without waiting for the logout response, so the
		// notification service stops even if the logout later fails.
		stopService(new Intent(this, NotificationService.class));

	}

	/**
	 * Logs out locally without calling the server. Once the dialog button is clicked, it clears
	 * the login and returns to the login screen.
	 */
	private void forceLogout() {
		userFeedback.dialog(localeStringFactory.fetchResource(R.string.logout_forced_message), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				userContext.setCurrentUserLogin(null);
				intentFactory.goToActivityClearActivityStack(LoginActivity.class);
			}
		});
	}
	
	@Subscribe public void subscriber(PaycardInfoReadEvent event) {
		// equals is called on the event's origin, so a null origin would throw. Events tagged by
		// other screens are ignored.
		if (event.getActivityFrom().equals(thisActivity)) {
			logger.info("Subscribe paycardInfo " + event.getCardId());
			actionBarMenuHelper.showPaycardInfoDialog(event.getCardId(), posPreferences.getPosAndroidIpAddress().get(), this,  postServiceHandler, posPreferences.getUserAuthHeader().get());
		}
	}
	
	@Subscribe
	public void flexiSubscriber(FlexiPaymentEvent event) {
		CardDataWithQuantity cardData = new CardDataWithQuantity(event.getCardId(), event.getQuantity());
		doFlexiPayment(posPreferences.getUserAuthHeader().get(), cardData);
	}

	/**
	 * Each of these getters returns the view injected from the layout. They are null until
	 * injection has run.
	 */
	public Button getNewOrderButton() {
		return newOrderButton;
	}

	public Button getOrderListButton() {
		return orderListButton;
	}

	public Button getReceiptListButton() {
		return receiptListButton;
	}

	public Button getShiftReviewButton() {
		return shiftReviewButton;
	}

	public Button getLogoutButton() {
		return logoutButton;
	}

	@Override
	public void onBackPressed() {
		logout();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The field stays null if logout was never called on this instance.
		if (logoutSubscription != null){
			logoutSubscription.unsubscribe();
		}
		// Matches the register call in onCreate, so the destroyed activity no longer receives bus
		// events.
		eventBus.unregister(this);
	}

	public Button getOrderUnionButton() {
		return orderUnionButton;
	}

	public Button getPrintJobsButton() {
		return printJobsButton;
	}

    public Button getTableReservationButton() {
        return tableReservationButton;
    }
}
