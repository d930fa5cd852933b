/*
 * Base screen for payment types that reacts to paycard reads published on the event bus and can
 * hand the current order to a payment-type change. Only events tagged with this screen's
 * "changePayment" tab are acted on. A subclass must inject actionBarMenuHelper and register itself
 * on the bus before either method can run.
 */
package hr.selsano.post.client.ui.payments;

import com.google.common.eventbus.Subscribe;

import hr.taltalix.pos.domain.commons.PaycardPayment;
import hr.taltalix.pos.domain.commons.ProductGrid;
import hr.selsano.post.client.RoboCustomActivity;
import hr.selsano.post.client.util.ActionBarMenuList.ActionBarMenuHelper;
import hr.selsano.post.client.util.userFeedback.cardReadersEvents.PaycardReadEvent;

public class AbstractPayment extends RoboCustomActivity {

    protected ActionBarMenuHelper actionBarMenuHelper;
    protected ProductGrid selectedTipPercentage;

    private String tabFrom = "changePayment";

    @Subscribe
    public void payment(PaycardReadEvent cardReadEvent) {
        // Card reads from other screens carry another tab tag and are ignored here.
        if (cardReadEvent.getTabFrom().equals(tabFrom)) {
            logger.info("Subscribe payment " + cardReadEvent.getCardId());
            PaycardPayment paycardPayment = cardReadEvent.getPaycardPayment();
            actionBarMenuHelper.doPaycardPayment(this, posPreferences.getPosAndroidIpAddress().get(), postServiceHandler, printer, cardReadEvent.getPluginName(), paycardPayment, tabFrom);
        }
    }

    protected void changePaymentTypeClickListener() {
        actionBarMenuHelper.changePaymentType(this, printer, userContext.getCurrentOrder(), posPreferences.getPosAndroidIpAddress().get(), posPreferences.getUserAuthHeader().get(), postServiceHandler, true,tabFrom, selectedTipPercentage);
    }

}
