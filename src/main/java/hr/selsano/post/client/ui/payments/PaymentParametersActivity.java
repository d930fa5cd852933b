/*
 * Applies an optional discount or surcharge before taking payment for the cashier's current order.
 * The cashier picks a mode (popust or dodatak) and a type (postotak or iznos) with two paired
 * toggles and enters a value. The naplata button has two stages: first it asks the server for the
 * adjusted total, and after a successful answer it pays that total. Any toggle change or reset
 * drops the result and returns to the first stage. Card-read events from the shared event bus are
 * passed to the card payment helper only when they are tagged for this screen.
 */
package hr.selsano.post.client.ui.payments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.eventbus.Subscribe;
import com.google.inject.Inject;

import hr.taltalix.pos.domain.commons.Discount;
import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.value.Money;
import hr.selsano.post.client.R;
import hr.selsano.post.client.RoboCustomActivity;
import hr.selsano.post.client.util.ActionBarMenuList.ActionBarMenuHelper;
import hr.selsano.post.client.util.userFeedback.cardReadersEvents.PaycardReadEvent;

import java.math.BigDecimal;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_payment_parameters)
public class PaymentParametersActivity extends RoboCustomActivity {

    @InjectView(R.id.order_total)
    private TextView orderTotal;

    @InjectView(R.id.order_popust_total)
    private TextView orderPopustTotal;

    @InjectView(R.id.postotak_button)
    private Button postotakButton;

    @InjectView(R.id.iznos_button)
    private Button iznosButton;

    @InjectView(R.id.iznos_popusta)
    private EditText iznosPopustaText;

    @InjectView(R.id.reset_button)
    private Button resetButton;

    @InjectView(R.id.naplata_button)
    private Button naplataButton;

    @InjectView(R.id.popust_button)
    private Button popustButton;

    @InjectView(R.id.dodatak_button)
    private Button dodatakButton;

    @InjectView(R.id.popust_panel)
    private LinearLayout popustPanel;

    /**
     * Current type and mode, set by the toggle methods and turned into Discount values with
     * getValue().
     */
    private PaymentParameters.TYPE tip = PaymentParameters.TYPE.POSTOTAK;
    private PaymentParameters.MODE popust = PaymentParameters.MODE.POPUST;

    /**
     * Total shown in the second label: starts at, and is reset to, the total without popust, is
     * replaced by the server's answer, and is written into the order before payment.
     */
    private BigDecimal calculatedTotal;

    /**
     * Both flags start true and are flipped once by initButtonsState, so the screen starts with
     * each flag false.
     */
    private Boolean popustEnabled = true;
    private Boolean postotakEnabled = true;

    private ActionBarMenuHelper actionBarMenuHelper;

    private Orders currentOrder;
    /**
     * Last value parsed by izracunajPopust; naplata builds its Discount from this, not from the
     * current text in the field.
     */
    private BigDecimal iznosPopusta;

    /**
     * Tag matched against incoming events and passed to every helper call so replies can be routed
     * back to this screen.
     */
    private final String tabFrom = "paymentParameters";

    @Inject
    public void setActionBarMenuHelper(ActionBarMenuHelper actionBarMenuHelper) {
        this.actionBarMenuHelper = actionBarMenuHelper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        eventBus.register(this);

        // Assumes a current order exists; a null order would fail on the next line.
        currentOrder = userContext.getCurrentOrder();
        calculatedTotal = currentOrder.getTotalWithoutPopust();

        orderTotal.setText(Money.getMoneyLabel(Money.hrk(currentOrder.getTotalWithoutPopust()), posPreferences.getCurrentCurrency()));
        // Before any calculation both labels show the same undiscounted total.
        orderPopustTotal.setText(Money.getMoneyLabel(Money.hrk(calculatedTotal), posPreferences.getCurrentCurrency()));

        // The discount controls are shown only when the current cashier's permissions allow
        // discounts.
        if (userContext.getCurrentCashier().getPermissions().getDiscountEnabled()) {
            popustPanel.setVisibility(View.VISIBLE);
        } else {
            popustPanel.setVisibility(View.GONE);
        }

        iznosPopusta = BigDecimal.ZERO;

        initButtonsState();
    }


    @Override
    protected void onStart() {
        super.onStart();

        // Picks the naplata listener for the current stage.
        naplataActionButton();

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetCalculatedPopust();
            }
        });

        // Each pair shares one toggle method; enableFirstButton leaves only one button of a pair
        // enabled, so a click always flips the state.
        popustButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changePopustDodatakState();
            }
        });
        dodatakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changePopustDodatakState();
            }
        });
        postotakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeTipState();
            }
        });
        iznosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeTipState();
            }
        });
    }


    /**
     * False means the naplata button calculates the discount; true means it pays. It becomes true
     * only after a successful calculation, and resetCalculatedPopust sets it back to false.
     */
    private Boolean naplataActionEnabled = false;
    private void naplataActionButton() {
        if (naplataActionEnabled) {
            naplataButton.setText(localeStringFactory.fetchResource(R.string.payment_button));
            naplataButton.setOnClickListener(createNaplataClickListener());

            resetButton.setVisibility(View.VISIBLE);
        } else {
            naplataButton.setText(localeStringFactory.fetchResource(R.string.calculate_label));
            naplataButton.setOnClickListener(createIzracunajClickListener());
        }
    }

    private View.OnClickListener createNaplataClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                naplata();
            }
        };
    }
    private View.OnClickListener createIzracunajClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                izracunajPopust();
            }
        };
    }


    @Subscribe
    public void payment(PaycardReadEvent event) {
        // The event bus is shared with other screens, so only events tagged with this screen's
        // tabFrom trigger a card payment.
        if (event.getTabFrom().equals(tabFrom)) {
            logger.info("Subscribe payment " + event.getCardId());

            actionBarMenuHelper.doPaycardPayment(this, posPreferences.getPosAndroidIpAddress().get(),
                    postServiceHandler, printer, event.getPluginName(), event.getPaycardPayment(), tabFrom);
        }
    }


    /**
     * Clears the input, returns the button to the calculate stage and restores the undiscounted
     * total; iznosPopusta keeps its last value.
     */
    private void resetCalculatedPopust() {
        iznosPopustaText.getText().clear();
        iznosPopustaText.setHint(R.string.zero_total);

        naplataActionEnabled = false;
        naplataActionButton();


        calculatedTotal = currentOrder.getTotalWithoutPopust();
        orderPopustTotal.setText(Money.getMoneyLabel(Money.hrk(calculatedTotal), posPreferences.getCurrentCurrency()));

        resetButton.setVisibility(View.GONE);
    }

    /**
     * Trace: popustEnabled goes from true to false, so dodatakButton is highlighted and the mode
     * is POPUST; postotakEnabled goes to false, so iznosButton, labelled with the currency, is
     * highlighted and the type is POSTOTAK.
     */
    private void initButtonsState() {
        changePopustDodatakState();
        iznosButton.setText(posPreferences.getCurrentCurrency());
        changeTipState();
    }

    /**
     * Every toggle first resets the calculation, so a total worked out under the old mode or type
     * cannot be paid.
     */
    private void changePopustDodatakState() {
        resetCalculatedPopust();

        popustEnabled = !popustEnabled;
        if (popustEnabled) {
            enableFirstButton(popustButton, dodatakButton);
            popust = PaymentParameters.MODE.DODATAK;
        } else {
            enableFirstButton(dodatakButton, popustButton);
            popust = PaymentParameters.MODE.POPUST;
        }
    }
    private void changeTipState() {
        resetCalculatedPopust();

        postotakEnabled = !postotakEnabled;
        if (postotakEnabled) {
            enableFirstButton(postotakButton, iznosButton);
            tip = PaymentParameters.TYPE.IZNOS;
        } else {
            enableFirstButton(iznosButton, postotakButton);
            tip = PaymentParameters.TYPE.POSTOTAK;
        }
    }

    /**
     * The first button gets the highlighted style and stays enabled; every other button gets the
     * accent style and is disabled.
     */
    private void enableFirstButton(Button firstButton, Button... buttons) {
        firstButton.setEnabled(true);
        firstButton.setBackgroundResource(R.drawable.specialbutton_enabled);
        firstButton.setTextColor(resolveColor(R.color.darkestGrey));
        for (Button button : buttons) {
            button.setEnabled(false);
            button.setBackgroundResource(R.drawable.accentbutton_enabled);
            button.setTextColor(resolveColor(R.color.textColorButton));
        }
    }

    private void disablePopustTypeButtons() {
        // do nothing
    }

    /**
     * Reached only in the pay stage, which exists only after izracunajPopust succeeded. The
     * discount is built from the stored iznosPopusta and the order total is overwritten with
     * calculatedTotal before the table check.
     */
    private void naplata() {
        final Discount discount = Discount.DiscountBuilder.aDiscountBuilder()
                .withMode(popust.getValue())
                .withType(tip.getValue())
                .withValue(iznosPopusta)
                .build();

        final PaymentParameters paymentParameters = new PaymentParameters(discount);

        final String authHeader = posPreferences.getUserAuthHeader().get();
        final String httpAddress = posPreferences.getPosAndroidIpAddress().get();

        currentOrder.setTotal(calculatedTotal);

        final Activity currentActivity = this;

        actionBarMenuHelper.tableSharingOrdersExists(httpAddress, currentActivity, postServiceHandler, authHeader,
                currentOrder.getTableNumber(), tabFrom, "classic", new Predicate<Boolean>() {
                    @Override
                    public boolean apply(Boolean tableSharingOrdersExists) {
                        // Payment goes ahead only when the helper reports no table-sharing orders
                        // for this table.
                        if (!tableSharingOrdersExists) {
                            actionBarMenuHelper.payment(currentActivity, printer, currentOrder, httpAddress, authHeader, postServiceHandler,
                                    PaymentParametersActivity.this.tabFrom, paymentParameters, false, false);
                        }
                        return false;
                    }
                });
    }


    /**
     * Unparseable input is only logged: no request is sent and the button stays in the calculate
     * stage.
     */
    private void izracunajPopust() {
        final Activity currentActivity = this;

        try {
            iznosPopusta = parseDiscountValue(iznosPopustaText.getText().toString());
        } catch (NumberFormatException e) {
            logger.info("Invalid discount value " + iznosPopustaText.getText());
            return;
        }

        Discount discount = Discount.DiscountBuilder.aDiscountBuilder()
                .withMode(popust.getValue())
                .withType(tip.getValue())
                .withValue(iznosPopusta)
                .build();

        final String httpAddress = posPreferences.getPosAndroidIpAddress().get();

        actionBarMenuHelper.getDiscountInfo(this, httpAddress, currentOrder, postServiceHandler, discount, currentOrder.getTotal(),
                new Predicate<BigDecimal>() {
                    @Override
                    public boolean apply(BigDecimal total) {
                        // A null total leaves the label, the focus and the calculate stage
                        // unchanged.
                        if (total != null) {
                            calculatedTotal = total;

                            orderPopustTotal.setText(Money.getMoneyLabel(Money.hrk(calculatedTotal), posPreferences.getCurrentCurrency()));

                            RoboCustomActivity.hideKeyboard(currentActivity, iznosPopustaText);
                            iznosPopustaText.clearFocus();

                            naplataActionEnabled = true;
                            naplataActionButton();
                        }
                        return true;
                    }
                });
    }

    /**
     * Empty or null input counts as zero; "12.5" becomes 12.5; text that is not a number throws
     * NumberFormatException, which izracunajPopust catches.
     */
    private BigDecimal parseDiscountValue(String input) {
        return Strings.isNullOrEmpty(input) ? (BigDecimal.ZERO) : (BigDecimal.valueOf(Double.valueOf(input)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Balances the register call in onCreate.
        eventBus.unregister(this);
    }
}
