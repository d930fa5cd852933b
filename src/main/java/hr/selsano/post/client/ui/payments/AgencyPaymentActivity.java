/*
 * Lets the user settle an order by agency payment: they pick an organizational unit, an agency and
 * an arrangement, then submit the payment. onStart reads the order, payment and tip extras, loads
 * the organizational units, and wires the buttons. Each pick writes an id into the shared
 * agencyPayment object, which decides through paymentValidation whether OK is enabled. Loading
 * units on completion may, when the order carries a paycard id, open a preselected agency dialog
 * that also narrows the unit list to the agency's unit. A successful submission prints the result
 * and moves to the tip screen or the working screen, clearing the activity stack.
 */
package hr.selsano.post.client.ui.payments;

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
import hr.taltalix.pos.domain.commons.Agency;
import hr.taltalix.pos.domain.commons.AgencyPayment;
import hr.taltalix.pos.domain.commons.Arrangement;
import hr.taltalix.pos.domain.commons.GenericStringFilter;
import hr.taltalix.pos.domain.commons.Message;
import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.OrganizationalUnit;
import hr.taltalix.pos.domain.commons.Payment;
import hr.taltalix.pos.domain.commons.ProductGrid;
import hr.taltalix.pos.domain.commons.value.Money;
import hr.selsano.post.client.R;
import hr.selsano.post.client.ui.tip.TipActivity;
import hr.selsano.post.client.ui.workingscreen.WorkingScreenActivity;
import hr.selsano.post.client.util.ActionBarMenuList.ActionBarMenuHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import rx.Observable;
import rx.Subscription;
import rx.android.app.AppObservable;
import rx.functions.Action0;
import rx.functions.Action1;

@ContentView(R.layout.payment_agency_layout)
public class AgencyPaymentActivity extends AbstractPayment {
	@InjectView(R.id.organizational_unit_text_view)
	private TextView organizationalUnitTextView;

	@InjectView(R.id.agency_text_view)
	private TextView agencyTextView;

	@InjectView(R.id.arrangement_text_view)
	private TextView arrangementTextView;

	@InjectView(R.id.select_ou_button)
	private Button selectOUButton;

	@InjectView(R.id.select_agency_button)
	private Button selectAgencyButton;

	@InjectView(R.id.select_arrangement_button)
	private Button selectArrangementButton;

	@InjectView(R.id.payment_ok_button)
	private Button okButton;

	@InjectView(R.id.payment_cancel_button)
	private Button cancelButton;

	@InjectView(R.id.order_total)
	private TextView orderTotal;

    @InjectView(R.id.change_payment_button)
    private Button changePaymentButton;

    @InjectView(R.id.payment_type_label)
    private TextView paymentTypeLabel;

	private ProgressDialog progressDialog;

	/**
	 * Units last loaded from the service; the unit picker shows this list, and
	 * removeAllIncorrectOJ can shrink it to a single unit in place.
	 */
	private final List<OrganizationalUnit> paymentOrganizationalUnits = Lists.newArrayList();

	private AbstractOrder order;

	private AgencyPayment agencyPayment;

	/**
	 * Each request keeps its subscription here so onDestroy can unsubscribe any that is still
	 * running.
	 */
	private Subscription organizationalUnitsSubscription;

	private Subscription agenciesSubscription;

	private Subscription paymentSubscription;

	private Subscription arrangementsSubscription;

	/**
	 * Setter injection stores the helper that the OK listener later uses to print the payment
	 * result.
	 */
	@Inject
	public void setActionBarMenuHelper(ActionBarMenuHelper actionBarMenuHelper) {
		this.actionBarMenuHelper = actionBarMenuHelper;
	}

	/**
	 * Agency and arrangement pickers start disabled because both need an organizational unit id,
	 * which only enableButtons turns them on for; OK starts disabled until checkOkButton finds a
	 * valid payment.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// keeps the screen from turning off
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		eventBus.register(this);

		organizationalUnitTextView.setRawInputType(InputType.TYPE_NULL);
		organizationalUnitTextView.setFocusable(false);

		arrangementTextView.setRawInputType(InputType.TYPE_NULL);
		arrangementTextView.setFocusable(false);

		okButton.setEnabled(false);
		selectAgencyButton.setEnabled(false);
		selectArrangementButton.setEnabled(false);
	}

	/**
	 * Runs on every start, so the extras are reread, units refetched and listeners replaced each
	 * time the activity becomes visible again.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		this.progressDialog = postServiceHandler.createProgressDialog(this);

		order = (AbstractOrder) intentFactory.loadExtra(getIntent(), "ORDER");
		agencyPayment = (AgencyPayment) intentFactory.loadExtra(getIntent(), "PAYMENT");
		selectedTipPercentage = (ProductGrid) intentFactory.loadExtra(getIntent(), "TIP_PERCENTAGE");

		if (order != null && order.getTotal() != null) {
			orderTotal
					.setText(Money.getMoneyLabel(Money.hrk(this.order.getTotal()), posPreferences.getCurrentCurrency()));
		} else {
			userFeedback.error(R.string.order_not_valid);
			orderTotal.setText(Money.getMoneyLabel(Money.ZERO, posPreferences.getCurrentCurrency()));
		}

        // The PAYMENT extra must be present, since agencyPayment is dereferenced here and in every
        // listener below.
        paymentTypeLabel.setText(agencyPayment.getName());

		fetchOrganizationalUnits();

		selectOUButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				userFeedback.listFilterableDialog(paymentOrganizationalUnits, R.string.error_empty_response_list,
						new Predicate<OrganizationalUnit>() {
							@Override
							public boolean apply(OrganizationalUnit organizationalUnit) {
								organizationalUnitTextView.setText(organizationalUnit.getName());
								agencyPayment.setOrganizationUnitId(organizationalUnit.getId());
								enableButtons();
								return false;
							}
						});
			}
		});

        changePaymentButton.setOnClickListener(createChangePaymentsClickListener());

		selectAgencyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The current agency text is sent as the search filter, so a name already shown
				// narrows the next search; passing false keeps the unit list untouched.
				fetchAgencies(agencyTextView.getText().toString(), order != null ? order.getPaycardId() : null, new Predicate<List<Agency>>() {
					@Override
					public boolean apply(List<Agency> agencies) {
						populateAgencyData(agencies, false);
						return false;
					}
				});
			}
		});

		selectArrangementButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				fetchArrangements(new Predicate<List<Arrangement>>() {
					@Override
					public boolean apply(List<Arrangement> arrangements) {
						userFeedback.listFilterableDialog(arrangements, R.string.error_empty_response_list,
								new Predicate<Arrangement>() {
									@Override
									public boolean apply(Arrangement arrangement) {
										arrangementTextView.setText(arrangement.getName());
										agencyPayment.setArrangementId(arrangement.getId());
										checkOkButton();
										return false;
									}
								});
						return false;
					}
				});
			}
		});
		// orderId is captured now, so the submission uses the order loaded at this start.
		okButton.setOnClickListener(createOkOnClickListener(agencyPayment, order != null ? order.getId() : null));

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		checkOkButton();

		agencyTextView.setOnLongClickListener(clearSelectedAgencyListener());

		arrangementTextView.setOnLongClickListener(clearSelectedArrangementListener());
	}

	/**
	 * When checkOJ is true, choosing an agency cuts the unit list to the unit whose identifier
	 * matches the agency's unit code and selects it. For example, with units A and B and an agency
	 * coded B, only B remains and becomes the payment's unit. If nothing matches, the list ends up
	 * empty and the earlier unit stays selected.
	 */
	private void populateAgencyData(List<Agency> agencies, boolean checkOJ) {
		userFeedback.listFilterableDialog(agencies, R.string.error_empty_response_list, (Agency agency) -> {

			if (checkOJ) {
				removeAllIncorrectOJ(agency.getOjSifra());
				for (OrganizationalUnit organizationalUnit : paymentOrganizationalUnits) {
					if (organizationalUnit.getIdentifier().equals(agency.getOjSifra())) {
						organizationalUnitTextView.setText(organizationalUnit.getName());
						agencyPayment.setOrganizationUnitId(organizationalUnit.getId());
					}
				}
			}

			agencyTextView.setText(agency.getName());
			agencyPayment.setAgencyId(agency.getId());

			checkOkButton();
			return false;
		});
	}

	/**
	 * Keeps at most one unit, the first whose identifier equals the given code; the break stops
	 * after that match, so duplicates are dropped too.
	 */
	private void removeAllIncorrectOJ(String saleRegisterId) {
		List<OrganizationalUnit> temp = new ArrayList<>();
		for(OrganizationalUnit organizationalUnit : paymentOrganizationalUnits){
			if(organizationalUnit.getIdentifier().equals(saleRegisterId)){
				temp.add(organizationalUnit);
				break;
			}
		}
		paymentOrganizationalUnits.clear();
		paymentOrganizationalUnits.addAll(temp);
	}


	/**
	 * Runs after units finish loading; with no order or an empty paycard id nothing is
	 * preselected. Otherwise agencies are fetched with an empty filter and the paycard id, and the
	 * chosen agency also fixes the unit.
	 */
	private void setDefault() {
		if (order == null || Strings.isNullOrEmpty(order.getPaycardId())) {
			return;
		}
		fetchAgencies("", order.getPaycardId(), new Predicate<List<Agency>>() {
			@Override
			public boolean apply(List<Agency> agencies) {
				populateAgencyData(agencies, true);
				return true;
			}
		});
	}

    private View.OnClickListener createChangePaymentsClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePaymentTypeClickListener();
            }
        };
    }

	private View.OnLongClickListener clearSelectedArrangementListener() {
		return new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				arrangementTextView.setText("");
				// The OK button state is recomputed here, as when an agency is cleared.
				agencyPayment.setArrangementId(null);
				checkOkButton();
				return false;
			}
		};
	}

	/**
	 * Long-pressing the agency field clears both the shown name and the id, so paymentValidation
	 * sees the removal.
	 */
	private View.OnLongClickListener clearSelectedAgencyListener() {
		return new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				agencyTextView.setText("");
				agencyPayment.setAgencyId(null);
				checkOkButton();
				return false;
			}
		};
	}

	/**
	 * defaultIfEmpty makes the source emit an empty list when it emits nothing, so the unit list
	 * is still cleared. onNext runs before onCompleted, so the first unit is already stored when
	 * the completion step enables buttons and starts setDefault. On error none of that runs and
	 * the pickers stay disabled.
	 */
	private void fetchOrganizationalUnits() {
		organizationalUnitsSubscription = AppObservable.bindActivity(this,
				postService.get().getOrganizationalUnits()).subscribeOn(ioScheduler)
                .observeOn(mainThreadScheduler).defaultIfEmpty(Collections
                        .<OrganizationalUnit> emptyList()).doOnSubscribe(new Action0() {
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
						setDefault();
                    }
                }).subscribe(new Action1<List<OrganizationalUnit>>() {
                    @Override
                    public void call(List<OrganizationalUnit> organizationalUnits) {
                        paymentOrganizationalUnits.clear();
                        paymentOrganizationalUnits.addAll(organizationalUnits);

                        // The first returned unit becomes the default selection; an empty result
                        // leaves the text and id as they were.
                        if (organizationalUnits.size() > 0) {
                            OrganizationalUnit organizationalUnit = organizationalUnits.get(0);

                            organizationalUnitTextView.setText(organizationalUnit.getName());
                            agencyPayment.setOrganizationUnitId(organizationalUnit.getId());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        postServiceHandler.stopProgressDialog(progressDialog);
                        userFeedback.error(throwable, R.string.error_fetching_customers);
                    }
                });
	}

	/**
	 * Filters agencies for the currently selected unit id, taken when the call is made, and hands
	 * the result list to fun on the main thread. The callers' callbacks open the selection dialog,
	 * so a failed request shows an error and no dialog.
	 */
	private void fetchAgencies(String text, String paycardId, Predicate<List<Agency>> fun) {
		String authHeader = posPreferences.getUserAuthHeader().get();
		Long ouId = agencyPayment.getOrganizationUnitId();
		GenericStringFilter filter = new GenericStringFilter();
		filter.setFilter(text);
		filter.setPaycardId(paycardId);
        agenciesSubscription = AppObservable.bindActivity(this,
				postService.get().filterAgencies(authHeader, ouId, filter)).subscribeOn(ioScheduler)
                .observeOn(mainThreadScheduler).defaultIfEmpty(Collections.<Agency> emptyList())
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
                }).subscribe(new Action1<List<Agency>>() {
                    @Override
                    public void call(List<Agency> agencies) {
						fun.apply(agencies);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        postServiceHandler.stopProgressDialog(progressDialog);
                        userFeedback.error(throwable, R.string.error_fetching_customers);
                    }
                });
	}

	/**
	 * Arrangements are requested for the unit id held at call time; changing the unit later does
	 * not update a list already shown.
	 */
	private void fetchArrangements(Predicate<List<Arrangement>> fun) {

        arrangementsSubscription = AppObservable.bindActivity(this,
				postService.get().getArrangements(agencyPayment.getOrganizationUnitId())).subscribeOn(ioScheduler)
				.observeOn(mainThreadScheduler).defaultIfEmpty(Collections.<Arrangement>emptyList())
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
				}).subscribe(new Action1<List<Arrangement>>() {
                    @Override
					public void call(List<Arrangement> arrangements) {
						fun.apply(arrangements);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        postServiceHandler.stopProgressDialog(progressDialog);
                        userFeedback.error(throwable, R.string.error_fetching_customers);
                    }
                });
	}

	/**
	 * Orders instances are paid through orderAgencyPayment; any other order type goes through
	 * changePaymentAgency, sending the same agencyPayment.
	 */
	private View.OnClickListener createOkOnClickListener(Payment payment, final Long orderId) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String authHeader = posPreferences.getUserAuthHeader().get();
				Observable<Message> messageObservable;
				if (order instanceof Orders) {
					messageObservable = postService.get().orderAgencyPayment(authHeader, orderId, agencyPayment);
				} else {
					messageObservable = postService.get().changePaymentAgency(authHeader, orderId, agencyPayment);
				}

				paymentSubscription = AppObservable.bindActivity(AgencyPaymentActivity.this, messageObservable)
						.subscribeOn(ioScheduler).observeOn(mainThreadScheduler).doOnSubscribe(new Action0() {
							@Override
							public void call() {
								postServiceHandler.startProgressDialog(progressDialog);
								// Disabled while the request runs, to block a second submission of
								// the same payment. It is re-enabled only on error.
								okButton.setEnabled(false);
							}
						}).doOnCompleted(new Action0() {
							@Override
							public void call() {
								postServiceHandler.stopProgressDialog(progressDialog);
								// After completion OK stays disabled, so a finished payment cannot
								// be sent again from this screen.
								okButton.setEnabled(false);
							}
						}).subscribe(new Action1<Message>() {
							@Override
							public void call(final Message paymentResult) {

								// On success a toast confirms payment and printing starts;
								// navigation happens in the print callback, so it waits for
								// printing to report back.
								userFeedback
										.shortToast(localeStringFactory.fetchResource(R.string.order_paid_success));

								actionBarMenuHelper.print(paymentResult, printer, new Predicate<Boolean>() {
									@Override
									public boolean apply(Boolean printed) {

										// The tip screen opens only when tips are enabled in
										// preferences and the result allows a tip; it receives the
										// order id under RECEIPT.
										if (posPreferences.isTipItemEnabled() && paymentResult.canAddTip()) {
											Intent tipIntent = intentFactory.createIntentParametrized(TipActivity.class,
													"RECEIPT", orderId);

											intentFactory.goToIntentActivityClearActivityStack(tipIntent);
										} else {
											intentFactory.goToActivityClearActivityStack(WorkingScreenActivity.class);
										}

										return false;
									}
								}, AgencyPaymentActivity.this);

							}
						}, new Action1<Throwable>() {
							@Override
							public void call(Throwable throwable) {
								postServiceHandler.stopProgressDialog(progressDialog);
								userFeedback.error(throwable, R.string.error_card_payment);
								// Re-enabling OK on error lets the user retry the same payment
								// without reselecting anything.
								okButton.setEnabled(true);
							}
						});
			}
		};
	}

    /**
     * Unsubscribing stops pending callbacks from touching this activity's views and progress
     * dialog after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (organizationalUnitsSubscription != null) {
            organizationalUnitsSubscription.unsubscribe();
        }
        if (agenciesSubscription != null) {
            agenciesSubscription.unsubscribe();
        }
		if (arrangementsSubscription != null) {
			arrangementsSubscription.unsubscribe();
		}
        if (paymentSubscription != null) {
            paymentSubscription.unsubscribe();
		}
	}

	/**
	 * Validity is decided entirely by agencyPayment, so every change to its ids is followed by a
	 * call here to keep OK in sync.
	 */
	private void checkOkButton() {
		boolean isEnabled = agencyPayment.paymentValidation();
		okButton.setEnabled(isEnabled);
	}

    /**
     * Only enables, never disables: once a unit id is set, the agency and arrangement pickers stay
     * enabled even if the unit list later shrinks.
     */
    private void enableButtons() {
        Optional<Long> ou = Optional.fromNullable(agencyPayment.getOrganizationUnitId());
        if (ou.isPresent()) {
            selectAgencyButton.setEnabled(true);
            selectArrangementButton.setEnabled(true);
        }
    }

	/**
	 * The back key does nothing here, so the screen is left through Cancel or through navigation
	 * after a successful payment.
	 */
	@Override
	public void onBackPressed() {
	}
}
