/*
 * An activity that shows one order passed in the launching Intent under the "ORDER" extra. It
 * renders the order's line items through an OrderTable and fills labels with the total,
 * identifier, table number, guest count and price list name. The activity registers on the event
 * bus when it is created and keeps the screen on. The table is rebuilt on every onStart, so each
 * return to the activity reloads the order from the same intent.
 */
package hr.selsano.post.client.ui.orderunion;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import hr.taltalix.pos.domain.commons.LineItem;
import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.value.Money;
import hr.selsano.post.client.R;
import hr.selsano.post.client.RoboCustomActivity;

import java.util.Collections;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.order_layout)
public class OrderActivity extends RoboCustomActivity {

    @InjectView(R.id.order_number_text_view)
    private TextView orderNumberTextView;
    @InjectView(R.id.table_number_text_view)
    private TextView tableNumberTextView;
    @InjectView(R.id.number_of_guests_text_view)
    private TextView numberOfGuestsTextView;
    @InjectView(R.id.price_list_text_view)
    private TextView priceListTextView;
    @InjectView(R.id.order_products_table)
    private TableLayout orderProductsTable;
    @InjectView(R.id.order_total_preview)
    private TextView orderTotalTextView;

    /**
     * Injected through the setter below and bound to the layout's table in onStart.
     */
    private OrderTable orderTable;

    @Inject
    public void setOrderTable(OrderTable orderTable) {
        this.orderTable = orderTable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for as long as this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        eventBus.register(this);
        logger.info("OrderActivity onCreate");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The layout must be bound before loadOrder, because createTable draws into it.
        orderTable.setTableLayout(orderProductsTable);
        loadOrder();
    }

    private void loadOrder() {
        Intent intent = getIntent();
        Orders orders = (Orders) intentFactory.loadExtra(intent, "ORDER");
        // When the extra is missing, only an error is shown, and the table and labels are left as
        // the layout defines them.
        if (orders == null) {
            userFeedback.error(R.string.error_empty_order);
        } else {
            List<LineItem> items = orders.getLineItems();
            // Sorts by LineItem's natural ordering and writes the list back before rendering. The
            // same Orders object is then stored as the user's current order.
            Collections.sort(items);
            orders.setLineItems(items);
            orderTable.createTable(orders);
            userContext.setCurrentOrder(orders);

            // The total is wrapped as an HRK amount and then labelled using the currency from
            // preferences.
            orderTotalTextView.setText(Money.getMoneyLabel(Money.hrk(orders.getTotal()), posPreferences.getCurrentCurrency()));
            orderNumberTextView.setText(orders.getIdentifier());
            tableNumberTextView.setText(orders.getTableNumber()
                    .getOrderTableNumberFormatted(posPreferences.isChairModeEnabled()));
            numberOfGuestsTextView.setText(orders.getNumberOfGuestsFormatted());
            // Shows an empty string when the price list has no name. getPriceList() itself is not
            // guarded.
            priceListTextView.setText(Optional.fromNullable(orders.getPriceList().getName()).or(""));
        }
    }

}
