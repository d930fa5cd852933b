/*
 * Charges an order to a hotel guest: the user picks an accommodation facility, then a room in it,
 * then a guest, and each choice is written into the GuestPayment read from the intent. onStart
 * loads the order and payment extras. init then takes one of two paths: it fetches every facility
 * and preselects the first, or, when the order already has a guest order, it fetches that order's
 * parameters and chains facility, room and payer lookups, locking facility and room. Each lookup
 * runs on the io scheduler, shows the shared progress dialog and hands its result list to a
 * Predicate callback on the main thread. The ids held in guestPayment are the shared state: they
 * filter the next lookup and decide through paymentValidation whether OK is enabled. OK posts the
 * payment, prints, and clears the activity stack toward the tip screen or the working screen.
 */
package hr.selsano.post.client.ui.payments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.inject.Inject;

import hr.taltalix.pos.domain.commons.AbstractOrder;
import hr.taltalix.pos.domain.commons.AccommodationFacility;
import hr.taltalix.pos.domain.commons.AccommodationFacilityUnit;
import hr.taltalix.pos.domain.commons.GenericGuestFilter;
import hr.taltalix.pos.domain.commons.GenericStringFilter;
import hr.taltalix.pos.domain.commons.Guest;
import hr.taltalix.pos.domain.commons.GuestOrder;
import hr.taltalix.pos.domain.commons.GuestPayment;
import hr.taltalix.pos.domain.commons.Message;
import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.Payment;
import hr.taltalix.pos.domain.commons.ProductGrid;
import hr.taltalix.pos.domain.commons.value.Money;
import hr.selsano.post.client.R;
import hr.selsano.post.client.ui.tip.TipActivity;
import hr.selsano.post.client.ui.workingscreen.WorkingScreenActivity;
import hr.selsano.post.client.util.ActionBarMenuList.ActionBarMenuHelper;

import java.util.Collections;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import rx.Observable;
import rx.Subscription;
import rx.android.app.AppObservable;
import rx.functions.Action0;
import rx.functions.Action1;

@ContentView(R.layout.payment_guest_layout)
public class GuestPaymentActivity extends AbstractPayment {

  @InjectView(R.id.payment_cancel_button)
  private Button cancelButton;
  @InjectView(R.id.payment_type_label)
  private TextView paymentTypeLabel;
  @InjectView(R.id.payment_ok_button)
  private Button okButton;
  @InjectView(R.id.change_payment_button)
  private Button changePaymentButton;

  @InjectView(R.id.order_total)
  private TextView orderTotal;

  /**
   * Selection state of the screen, loaded from the PAYMENT extra in onStart. Its facility, unit
   * and guest ids are read as filters by the lookups and written by every select and clear path.
   */
  private GuestPayment guestPayment;

  /**
   * Loaded from the ORDER extra and may be null, in which case init is skipped. In the OK handler
   * its runtime type, Orders or not, picks which service call is made.
   */
  private AbstractOrder order;

  @InjectView(R.id.acc_facility_text_view)
  private TextView accFacilityUnitTextView;

  @InjectView(R.id.select_acc_button)
  private Button selectAccButton;

  @InjectView(R.id.room_text_view)
  private TextView roomTextView;

  @InjectView(R.id.select_room_button)
  private Button selectRoomButton;

  @InjectView(R.id.guest_text_view)
  private TextView guestTextView;

  @InjectView(R.id.select_guest_button)
  private Button selectGuestButton;

  /**
   * The facility, unit, guest and payment subscription fields each hold only the latest
   * subscription of their kind, so that onDestroy can unsubscribe it. A new fetch of the same kind
   * overwrites the field.
   */
  private Subscription accomodationFacilitiesSubscription;

  /**
   * Created in onStart and shared by all three lookups and by the payment call, so a start or stop
   * from any of them affects the same dialog.
   */
  private ProgressDialog progressDialog;

  private Subscription accomodationUnitSubscription;

  private Subscription guestsSubscription;

  private Subscription paymentSubscription;

  /**
   * Backs the facility picker. Only the plain load in loadGuestOrderSelectData fills it, so it
   * stays empty when a guest order locks the facility instead.
   */
  private final List<AccommodationFacility> paymentAccommodationFacilities = Lists.newArrayList();


  @Inject
  public void setActionBarMenuHelper(ActionBarMenuHelper actionBarMenuHelper) {
    this.actionBarMenuHelper = actionBarMenuHelper;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    getWindow().addFlags(WindowManager.LayoutParams
        .FLAG_KEEP_SCREEN_ON);

    eventBus.register(this);


    // The facility field is display only: it takes no typed input and no focus, so only the picker
    // can change it.
    accFacilityUnitTextView.setRawInputType(InputType.TYPE_NULL);
    accFacilityUnitTextView.setFocusable(false);

    // Only the facility picker starts enabled. Room and guest wait until enableButtons sees a
    // facility id, and OK waits for paymentValidation.
    okButton.setEnabled(false);
    selectAccButton.setEnabled(true);
    selectRoomButton.setEnabled(false);
    selectGuestButton.setEnabled(false);

  }


  @Override
  protected void onStart() {
    super.onStart();

    // Recreated on every onStart, before init starts any fetch that shows it.
    progressDialog = postServiceHandler.createProgressDialog(this);

    order = (AbstractOrder) intentFactory.loadExtra(getIntent(), "ORDER");
    guestPayment = (GuestPayment) intentFactory.loadExtra(getIntent(), "PAYMENT");
    selectedTipPercentage = (ProductGrid) intentFactory.loadExtra(getIntent(), "TIP_PERCENTAGE");


    // set order total
    if (order != null && order.getTotal() != null) {
      // The total is wrapped as HRK money and then labelled in the currency configured in
      // preferences.
      orderTotal.setText(Money.getMoneyLabel(Money.hrk(order.getTotal()), posPreferences.getCurrentCurrency()));
    } else {
      // A null order or a null total shows an error and a zero total instead of failing. The rest
      // of onStart still runs.
      userFeedback.error(R.string.order_not_valid);
      orderTotal.setText(Money.getMoneyLabel(Money.ZERO, posPreferences.getCurrentCurrency()));
      okButton.setEnabled(false);
    }


    // set payment type label
    paymentTypeLabel.setText(guestPayment.getName());


    // init needs a non-null order. Without an order, no facilities are loaded, so the picker list
    // stays empty.
    if (order != null) {
      init(order);
    }

    selectAccButton.setOnClickListener(getAccButtonClickListener());
    selectRoomButton.setOnClickListener(getRoomButtonListener());
    selectGuestButton.setOnClickListener(getGuestButtonListener());

    // A missing order, reported above, passes a null id.
    okButton.setOnClickListener(createOkOnClickListener(guestPayment, order != null ? order.getId() : null));

    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    changePaymentButton.setOnClickListener(createChangePaymentsClickListener());

    // A long press on the room or guest field clears that selection. Clearing the room also clears
    // the guest.
    roomTextView.setOnLongClickListener(clearRoomClickListener());
    guestTextView.setOnLongClickListener(clearGuestClickListener());


  }

  private View.OnClickListener createChangePaymentsClickListener() {
    return new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        changePaymentTypeClickListener();
      }
    };
  }

  private View.OnClickListener getGuestButtonListener() {
    return new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Whatever is typed in the guest field is sent as the server-side filter text. An empty
        // field asks for every guest of the current facility and unit.
        fetchGuests(guestTextView.getText().toString(), getGuestFetchCallback());
      }
    };
  }

  private Predicate<List<Guest>> getGuestFetchCallback() {
    return new Predicate<List<Guest>>() {
      @Override
      public boolean apply(List<Guest> guests) {

        // The fetch helpers ignore the boolean these callbacks return, so every callback here
        // returns false without effect.
        userFeedback.listFilterableDialog(guests, R.string.error_empty_response_list, getGuestSelectCallback());
        return false;
      }
    };

  }

  private Predicate<Guest> getGuestSelectCallback() {
    return new Predicate<Guest>() {
      @Override
      public boolean apply(Guest guest) {
        guestTextView.setText(guest.getSurname());
        // The guest's room is copied into the payment only when no unit is chosen yet. For
        // example, picking a guest with no room selected also fills the room, while an explicitly
        // chosen room is kept.
        Optional<Long> accomodationUnitId = Optional.fromNullable(guestPayment.getAccomodationUnitId());
        if (!accomodationUnitId.isPresent()) {
          setAccomodationUnit(guest.getRoom());
        }

        guestPayment.setGuestId(guest.getId());
        checkOkButton();
        return false;
      }
    };
  }

  private View.OnClickListener getRoomButtonListener() {
    return new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        fetchAccomodationUnits(roomTextView.getText().toString(), getRoomFetchCallback());
      }
    };
  }

  private Predicate<List<AccommodationFacilityUnit>> getRoomFetchCallback() {
    return new Predicate<List<AccommodationFacilityUnit>>() {
      @Override
      public boolean apply(List<AccommodationFacilityUnit> accommodationFacilityUnits) {

        userFeedback.listFilterableDialog(accommodationFacilityUnits, R.string.error_empty_response_list, getRoomSelectCallback());

        return false;
      }
    };
  }

  private Predicate<AccommodationFacilityUnit> getRoomSelectCallback() {
    return new Predicate<AccommodationFacilityUnit>() {
      @Override
      public boolean apply(AccommodationFacilityUnit unit) {
        // The room is chosen here as editable (readOnly false). The guest already selected is
        // kept, even if it belonged to the previous room.
        setUnitCodeData(unit, false);
        checkOkButton();
        return false;
      }
    };
  }

  private View.OnClickListener getAccButtonClickListener() {
    return new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // Shows the facilities cached by the last plain load. With an empty list the dialog falls
        // back to the empty-response message.
        userFeedback.listFilterableDialog(paymentAccommodationFacilities, R.string.error_empty_response_list, getAccSelectCallback());
      }
    };
  }

  private Predicate<AccommodationFacility> getAccSelectCallback() {
    return new Predicate<AccommodationFacility>() {
      @Override
      public boolean apply(AccommodationFacility accommodationFacility) {

        // Selecting a facility may unlock room and guest through enableButtons, but it does not
        // touch OK. A facility change clears the guest, and OK is rechecked only on later events.
        setAccomodationFacilityData(accommodationFacility, false);

        enableButtons();
        return false;
      }
    };
  }


  /**
   * Picking the facility that is already set returns early and keeps the room and guest. Picking a
   * different one clears both, since they are scoped to a facility; readOnly true locks the field
   * and its picker.
   */
  private void setAccomodationFacilityData(AccommodationFacility accommodationFacility, Boolean readOnly) {
    if (accommodationFacility == null) {
      return;
    }
    Long currentId = guestPayment.getAccomodationFacilityId();
    if (accommodationFacility.getId().equals(currentId)) {
      return;
    }

    guestPayment.setAccomodationFacilityId(accommodationFacility.getId());
    accFacilityUnitTextView.setText(accommodationFacility.getName());
    roomTextView.setText("");
    guestPayment.setAccomodationUnitId(null);
    guestTextView.setText("");
    guestPayment.setGuestId(null);

    accFacilityUnitTextView.setEnabled(!readOnly);
    selectAccButton.setEnabled(!readOnly);

  }

  /**
   * Sets the unit id and label. readOnly true disables the room field and picker, which is how a
   * guest order fixes the room.
   */
  private void setUnitCodeData(AccommodationFacilityUnit unit, Boolean readOnly) {
    if (unit == null) {
      return;
    }

    guestPayment.setAccomodationUnitId(unit.getId());
    roomTextView.setText(unit.getIdentifier());

    roomTextView.setEnabled(!readOnly);
    selectRoomButton.setEnabled(!readOnly);

  }


  /**
   * A null guest, for example when no payer is found, leaves the current guest untouched. The
   * guest is always left editable by its caller here.
   */
  private void setGuestData(Guest g, Boolean readOnly) {
    if (g == null) {
      return;
    }
    guestPayment.setGuestId(g.getId());
    guestTextView.setText(g.getSurname());
    guestTextView.setEnabled(!readOnly);
    selectGuestButton.setEnabled(!readOnly);

  }

  /**
   * order must be non-null here; onStart skips this call when the order is missing.
   */
  private void init(AbstractOrder order) {

    // An order with no guest order id goes straight to the plain facility list. Otherwise the
    // server's parameters for that guest order decide the preselection.
    Long guestOrderId = order.getGuestOrderId();
    if (guestOrderId == null) {
      loadGuestOrderSelectData();
    } else
      loadGuestOrderSelectData(guestOrderId);
  }

  private void loadGuestOrderSelectData() {
    fetchAccomodationFacility(new Predicate<List<AccommodationFacility>>() {
      @Override
      public boolean apply(List<AccommodationFacility> accommodationFacilities) {

        paymentAccommodationFacilities.clear();
        paymentAccommodationFacilities.addAll(accommodationFacilities);

        // The first facility returned is preselected but stays editable. An empty list selects
        // nothing, and the later enableButtons then finds no id and leaves room and guest
        // disabled.
        if (accommodationFacilities.size() > 0) {
          AccommodationFacility facility = accommodationFacilities.get(0);
          setAccomodationFacilityData(facility, false);
        }

        return false;
      }
    });
  }

  private void loadGuestOrderSelectData(Long guestOrderId) {

    // The stored auth header is unwrapped with get(), so a session header is assumed to exist
    // before this screen opens.
    Observable<GuestOrder> thisObservable = postService.get().getGuestOrderPaymentParameters(posPreferences.getUserAuthHeader().get(), guestOrderId);

    postServiceHandler.handlePostService(thisObservable, this, true,
        new Action0() {
          @Override
          public void call() {
          }
        },
        new Action1<GuestOrder>() {
          @Override
          public void call(final GuestOrder prefferedPaymentTypeParameters) {

            // A guest order without a unit code cannot preselect a room, so it falls back to the
            // plain facility flow.
            if (!Strings.isNullOrEmpty(prefferedPaymentTypeParameters.getUnitCode()))
              initFacilityWithGuestOrder(prefferedPaymentTypeParameters);
            else {
              loadGuestOrderSelectData();
            }
          }
        },
        new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            // On failure nothing is preselected, and only the facility picker stays enabled.
            userFeedback.error(throwable, R.string.error_fetching_orders);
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
   * Matches the guest order's facility id against the fetched list. The first match is locked
   * (readOnly true) and starts the room lookup; with no match nothing is selected and the chain
   * stops.
   */
  private void initFacilityWithGuestOrder(final GuestOrder prefferedPaymentTypeParameters) {
    fetchAccomodationFacility(new Predicate<List<AccommodationFacility>>() {
      @Override
      public boolean apply(List<AccommodationFacility> accommodationFacilities) {

        for (AccommodationFacility accommodationFacility : accommodationFacilities) {
          if (accommodationFacility.getId().equals(prefferedPaymentTypeParameters.getAccomodationFacilityId())) {
            setAccomodationFacilityData(accommodationFacility, true);
            initRoomWithGuestOrder(prefferedPaymentTypeParameters);
            return true;
          }
        }
        return false;
      }
    });
  }

  private void initRoomWithGuestOrder(final GuestOrder prefferedPaymentTypeParameters) {
    // The guest order's unit code doubles as the filter text, and the exact identifier comparison
    // below picks the room out of a fuzzy result. For example, filter "12" might return 12 and
    // 120, but only 12 is applied.
    fetchAccomodationUnits(prefferedPaymentTypeParameters.getUnitCode(), new Predicate<List<AccommodationFacilityUnit>>() {
      @Override
      public boolean apply(List<AccommodationFacilityUnit> accommodationFacilityUnits) {

        for (AccommodationFacilityUnit u : accommodationFacilityUnits) {
          if (u.getIdentifier().equals(prefferedPaymentTypeParameters.getUnitCode())) {
            setUnitCodeData(u, true);
            // Each exact match locks the room and starts its own payer lookup. Without a match the
            // room stays empty and only OK is rechecked.
            initGuestsWithGuestOrder();
          }
        }
        checkOkButton();
        return false;
      }
    });
  }

  private void initGuestsWithGuestOrder() {
    // An empty filter returns every guest of the locked facility and unit, and the payer is then
    // picked from them locally.
    fetchGuests("", new Predicate<List<Guest>>() {
      @Override
      public boolean apply(List<Guest> guests) {

        Guest guest = getPayerFromGuestList(guests);
        setGuestData(guest, false);
        return false;
      }
    });
  }

  /**
   * Returns the first guest flagged as payer in list order, or null when none is flagged, which
   * setGuestData then ignores.
   */
  private Guest getPayerFromGuestList(List<Guest> guests) {
    for (Guest guest : guests) {
      if (guest.getPayer()) return guest;
    }
    return null;
  }

  private View.OnLongClickListener clearGuestClickListener() {
    return new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        clearSelectedGuest();
        checkOkButton();
        return false;
      }
    };
  }

  private View.OnLongClickListener clearRoomClickListener() {
    return new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        // The guest is cleared along with the room because guest lookups are filtered by the unit
        // id.
        roomTextView.setText("");
        guestPayment.setAccomodationUnitId(null);
        clearSelectedGuest();
        checkOkButton();
        return false;
      }
    };
  }

  private void clearSelectedGuest() {
    guestTextView.setText("");
    guestPayment.setGuestId(null);
  }

  private void fetchAccomodationFacility(final Predicate<List<AccommodationFacility>> facilitiesCallback) {


    // Unlike the room and guest lookups, this call sends no auth header and no filter.
    Observable<List<AccommodationFacility>> thisObservable = postService.get().getAccomodationFacilities();

    // Work runs on the io scheduler and results arrive on the main thread. defaultIfEmpty makes a
    // completion with no item still call the callback with an empty list. doOnCompleted runs after
    // the callback, so checkOkButton and enableButtons see the state it set.
    accomodationFacilitiesSubscription = AppObservable.bindActivity(this, thisObservable).subscribeOn(ioScheduler)
        .observeOn(mainThreadScheduler)
        .defaultIfEmpty(Collections.<AccommodationFacility>emptyList())
        .doOnSubscribe(new Action0() {
          @Override
          public void call() {
            postServiceHandler.startProgressDialog(progressDialog);
          }
        }).doOnCompleted(new Action0() {
          @Override
          public void call() {
            postServiceHandler.stopProgressDialog(progressDialog);
            checkOkButton();
            enableButtons();
          }
        }).subscribe(new Action1<List<AccommodationFacility>>() {
          @Override
          public void call(List<AccommodationFacility> response) {

            facilitiesCallback.apply(response);
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            // The error path skips doOnCompleted, so the dialog is stopped here and the buttons
            // keep their state.
            postServiceHandler.stopProgressDialog(progressDialog);
            userFeedback.error(throwable, R.string.error_fetching_customers);
          }
        });
  }

  private void fetchAccomodationUnits(String filter, final Predicate<List<AccommodationFacilityUnit>> callback) {

    String userAuth = posPreferences.getUserAuthHeader().get();
    // The current facility id scopes the search. The room picker is enabled only after
    // enableButtons has seen one.
    Long accomodationFacilityId = guestPayment.getAccomodationFacilityId();

    GenericStringFilter genericStringFilter = new GenericStringFilter();
    genericStringFilter.setFilter(filter);

    Observable<List<AccommodationFacilityUnit>> thisObservable = postService.get().filterRooms(userAuth,
        accomodationFacilityId, genericStringFilter);

    accomodationUnitSubscription = AppObservable.bindActivity(this, thisObservable).subscribeOn(ioScheduler).
        observeOn(mainThreadScheduler)
        .defaultIfEmpty(Collections.<AccommodationFacilityUnit>emptyList())
        .doOnSubscribe(new Action0() {
          @Override
          public void call() {
            postServiceHandler.startProgressDialog(progressDialog);
          }
        }).doOnCompleted(new Action0() {
          // Unlike the facility fetch, completion here only rechecks OK and does not re-enable any
          // picker, so a room locked by the callback stays locked.
          @Override
          public void call() {
            postServiceHandler.stopProgressDialog(progressDialog);
            checkOkButton();
          }
        }).subscribe(new Action1<List<AccommodationFacilityUnit>>() {
          @Override
          public void call(List<AccommodationFacilityUnit> response) {
            callback.apply(response);
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            postServiceHandler.stopProgressDialog(progressDialog);
            userFeedback.error(throwable, R.string.error_fetching_customers);
          }
        });
  }

  private void fetchGuests(String filter, final Predicate<List<Guest>> callback) {

    String userAuth = posPreferences.getUserAuthHeader().get();
    Long accomodationFacilityId = guestPayment.getAccomodationFacilityId();
    // Both ids scope the search. A null unit id is passed as is when no room is chosen.
    Long accomodationUnitId = guestPayment.getAccomodationUnitId();

    GenericGuestFilter genericStringFilter = new GenericGuestFilter();
    genericStringFilter.setFilter(filter);


    genericStringFilter.setUnitId(accomodationUnitId);

    Observable<List<Guest>> thisObservable = postService.get().filterGuests(userAuth, accomodationFacilityId, genericStringFilter);

    guestsSubscription = AppObservable.bindActivity(this, thisObservable).subscribeOn(ioScheduler).observeOn(mainThreadScheduler)
        .defaultIfEmpty(Collections.<Guest>emptyList())
        .doOnSubscribe(new Action0() {
          @Override
          public void call() {
            postServiceHandler.startProgressDialog(progressDialog);
          }
        }).doOnCompleted(new Action0() {
          @Override
          public void call() {
            postServiceHandler.stopProgressDialog(progressDialog);
            checkOkButton();
          }
        }).subscribe(new Action1<List<Guest>>() {
          @Override
          public void call(List<Guest> response) {
            callback.apply(response);
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            postServiceHandler.stopProgressDialog(progressDialog);
            userFeedback.error(throwable, R.string.error_fetching_customers);
          }
        });
  }


  private View.OnClickListener createOkOnClickListener(final Payment payment, final Long orderId) {

    final Activity currentActivity = this;

    return new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        String userAuth = posPreferences.getUserAuthHeader().get();

        // Orders instances are paid with orderGuestPayment, and any other order type has its
        // payment changed with changePaymentGuest. Both post guestPayment as it stands.
        Observable<Message> thisObservable = order instanceof Orders
            ? postService.get().orderGuestPayment(userAuth, orderId, guestPayment)
            : postService.get().changePaymentGuest(userAuth, orderId, guestPayment);

        paymentSubscription = AppObservable.bindActivity(currentActivity, thisObservable).subscribeOn(ioScheduler).observeOn(mainThreadScheduler)
            .doOnSubscribe(new Action0() {
              @Override
              public void call() {
                postServiceHandler.startProgressDialog(progressDialog);
                // OK is disabled while the call runs and stays disabled on completion, so a second
                // tap cannot resubmit. Only the error path re-enables it.
                okButton.setEnabled(false);
              }
            }).doOnCompleted(new Action0() {
              @Override
              public void call() {
                postServiceHandler.stopProgressDialog(progressDialog);
                okButton.setEnabled(false);
              }
            }).subscribe(new Action1<Message>() {
              @Override
              public void call(final Message message) {

                userFeedback.shortToast(localeStringFactory.fetchResource(R.string.order_paid_success));

                // Navigation waits for the print callback. Both branches clear the activity stack,
                // so this screen never becomes reachable by going back.
                actionBarMenuHelper.print(message, printer, new Predicate<Boolean>() {
                  @Override
                  public boolean apply(Boolean print) {
                    // The tip screen opens only when tips are enabled in preferences and the
                    // returned message allows a tip. It receives the order id as RECEIPT.
                    if (posPreferences.isTipItemEnabled() && message.canAddTip()) {
                      Intent intent = intentFactory.createIntentParametrized(TipActivity.class, "RECEIPT", orderId);
                      intentFactory.goToIntentActivityClearActivityStack(intent);
                    } else {
                      intentFactory.goToActivityClearActivityStack(WorkingScreenActivity.class);
                    }
                    return false;
                  }
                }, currentActivity);

              }
            }, new Action1<Throwable>() {
              @Override
              public void call(Throwable throwable) {

                postServiceHandler.stopProgressDialog(progressDialog);
                userFeedback.error(throwable, R.string.error_card_payment);
                okButton.setEnabled(true);
              }
            });

      }
    };
  }

  private void setAccomodationUnit(String unitCode, Long unitId) {
    guestPayment.setAccomodationUnitId(unitId);
    roomTextView.setText(unitCode);
  }

  /**
   * Sets the unit without clearing the guest. Guest selection uses it to fill the room from the
   * chosen guest.
   */
  private void setAccomodationUnit(AccommodationFacilityUnit unit) {
    guestPayment.setAccomodationUnitId(unit.getId());
    roomTextView.setText(unit.getIdentifier());
  }



  @Override
  public void onBackPressed() {
    // back navigation is disabled on this screen
  }

  /**
   * Unsubscribes whichever fetches and payment call were started, so their callbacks no longer
   * touch views after destruction.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();

    if (accomodationFacilitiesSubscription != null) {
      accomodationFacilitiesSubscription.unsubscribe();
    }

    if (accomodationUnitSubscription != null) {
      accomodationUnitSubscription.unsubscribe();
    }

    if (guestsSubscription != null) {
      guestsSubscription.unsubscribe();
    }
    if (paymentSubscription != null) {
      paymentSubscription.unsubscribe();
    }
  }

  /**
   * OK follows GuestPayment.paymentValidation and is re-evaluated after selection changes, clears
   * and fetch completions.
   */
  private void checkOkButton() {
    okButton.setEnabled(guestPayment.paymentValidation());
  }

  /**
   * Only ever enables room and guest, and only once a facility id is set. It never disables them
   * and never touches the facility picker, so locks set elsewhere on the facility stay in place.
   */
  private void enableButtons() {
    if (Optional.fromNullable(guestPayment.getAccomodationFacilityId()).isPresent()) {
      selectRoomButton.setEnabled(true);
      selectGuestButton.setEnabled(true);
    }
  }

}
