/*
 * Menu entry whose click forwards the order, line item, message text, identifier and hold
 * predicate, in that order, to LineItemHelper.changeHoldMode; its four constructor values go
 * straight to DefaultMenuItem.
 */
package hr.selsano.post.client.util.userFeedbackMenu;

import android.app.Activity;

import com.google.common.base.Predicate;

import hr.taltalix.pos.domain.commons.LineItem;
import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.value.DefaultMenuItem;
import hr.selsano.post.client.util.LineItemTypes.LineItemHelper;

public class HoldModeMenuItem extends DefaultMenuItem {

    public HoldModeMenuItem(String onClick, Integer key, Boolean newOrderItemModel, Boolean enabledListener) {
        super(onClick, key, newOrderItemModel, enabledListener);
    }

    @Override
    public void clickListener(Orders model, Object context, String identifierString, String messageText, LineItem lineItem, Predicate lineItemsHold, Object helper) {
        // Throws ClassCastException unless context is an Activity and helper is a LineItemHelper.
        Activity activity = (Activity) context;
        ((LineItemHelper) helper).changeHoldMode(model, lineItem, activity, messageText, identifierString, lineItemsHold);
    }
}
