/*
 * Menu entry whose click calls LineItemHelper.createRemoveOrderItem with a different argument
 * order from the other items: Activity, message text and order id first, then line item,
 * identifier and hold predicate.
 */
package hr.selsano.post.client.util.userFeedbackMenu;

import android.app.Activity;

import com.google.common.base.Predicate;

import hr.taltalix.pos.domain.commons.LineItem;
import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.value.DefaultMenuItem;
import hr.selsano.post.client.util.LineItemTypes.LineItemHelper;

public class RemoveMenuItem extends DefaultMenuItem {

    public RemoveMenuItem(String label, Integer position, Boolean enabled) {
        super(label, position, enabled);
    }

    @Override
    public void clickListener(Orders model, Object context, String identifierString, String messageText, LineItem lineItem, Predicate lineItemsHold, Object helper) {
        // Context must be an Activity and helper a LineItemHelper, or a cast throws
        // ClassCastException; model must be non-null because only its id, read through getId, is
        // passed on.
        Activity activity = (Activity) context;
        ((LineItemHelper) helper).createRemoveOrderItem(activity, messageText, model.getId(), lineItem, identifierString, lineItemsHold);
    }
}
