/*
 * Draws an order's line items into a TableLayout. It adds a header row, then one row per item with
 * total, quantity and name, and inserts a course row whenever the course changes. Sent and held
 * items get their own colors, and each item row gets a long-press handler. setTableLayout and
 * setItemLongPressListener must both be called before createTable, which clears and rebuilds the
 * whole table each time.
 */
package hr.selsano.post.client.ui.order.payment;

import android.graphics.Color;
import android.text.TextUtils;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.common.base.Preconditions;

import hr.taltalix.pos.domain.commons.LineItem;
import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.value.Quantity;
import hr.selsano.post.client.R;
import hr.selsano.post.client.util.DefaultTablesFactory;
import hr.selsano.post.client.util.LineItemTypes.LineItemHelper;
import hr.selsano.post.client.util.LocaleStringFactory;
import hr.selsano.post.client.util.ProductTypes.ProductHelper;
import hr.selsano.post.client.util.TablesFactory;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrderNewTable {

    /**
     * Item rows that are already sent to the order are drawn in this color.
     */
    private final Integer SENT_TO_ORDER_COLOR = Color.BLUE;
    /**
     * Held items are colored after the sent check, so an item that is both sent and held ends up
     * in this color.
     */
    private final Integer HOLD_ITEM_COLOR = Color.parseColor("#006400");
    private TableLayout tableLayout;
    private LineItemHelper lineItemHelper;
    private ProductHelper productHelper;
    private DefaultTablesFactory.CurrentRowListener itemLongPressListener;
    protected final Logger logger = LoggerFactory.getLogger(getClass().toString());

    private final TablesFactory tablesFactory;
    private final LocaleStringFactory localeStringFactory;

    @Inject
    public OrderNewTable(TablesFactory tablesFactory, LocaleStringFactory localeStringFactory) {
        this.tablesFactory = tablesFactory;
        this.localeStringFactory = localeStringFactory;
    }

    @Inject
    public void setLineItemHelper(LineItemHelper lineItemHelper) {
        this.lineItemHelper = lineItemHelper;
    }

    @Inject
    public void setProductHelper(ProductHelper productHelper) {
        this.productHelper = productHelper;
    }
    public void setTableLayout(TableLayout tableLayout) {
        this.tableLayout = tableLayout;
    }

    public void setItemLongPressListener(DefaultTablesFactory.CurrentRowListener itemLongPressListener) {
        this.itemLongPressListener = itemLongPressListener;
    }

    public void createTable(Orders orders) {
        // Clearing first lets the same layout be redrawn on every reload without duplicate rows.
        tableLayout.removeAllViews();
        createHeader();
        createDataRows(orders);
        tableLayout.invalidate();
        tableLayout.refreshDrawableState();
    }

    /**
     * The header columns follow the order of the data rows: total, quantity, then name.
     */
    protected void createHeader() {
        TableRow tableRow = tablesFactory.createTableHeader();
        String totalPriceHeader = localeStringFactory.fetchResource(R.string.product_total_label);
        String quantityHeader = localeStringFactory.fetchResource(R.string.product_quantity_label);
        String nameHeader = localeStringFactory.fetchResource(R.string.product_name_label);

        TextView totalPriceTextView = tablesFactory.createPriceTextView(totalPriceHeader);
        TextView quantityTextView = tablesFactory.createPriceTextView(quantityHeader);
        TextView nameTextView = tablesFactory.createTextView(nameHeader);

        tableRow.addView(totalPriceTextView);
        tableRow.addView(quantityTextView);
        tableRow.addView(nameTextView);

        TableLayout.LayoutParams layoutParams = tablesFactory.createLayoutParams();
        tableLayout.addView(tableRow, layoutParams );
    }


    protected void createDataRows(Orders order) {
        Preconditions.checkNotNull(itemLongPressListener);

        // oldCourse keeps the last course that got a heading, and an item with a null course
        // leaves it unchanged. For courses A, A, null, B the rows are heading A, item, item, item,
        // heading B, item; for A, null, A there is only one A heading.
        String oldCourse = null;
        String currentCourse = null;
        int listViewRow = 0;
        // Uses the same sorting as the activity's long-press listener, so row positions match that
        // listener's lookup.
        for (LineItem oi : lineItemHelper.getComplexSortedList(order.getLineItems())) {
            if (oi.getCourse() != null && !oi.getCourse().getValue().equals(oldCourse)) {
                currentCourse = oi.getCourse().getValue();
                oldCourse = currentCourse;
                TableRow courseRow = tablesFactory.createCourseRow(currentCourse);
                tableLayout.addView(courseRow);
            }

            TableRow tableRow = tablesFactory.createTableRow();
            tableRow.setBackgroundResource(R.drawable.selector);
            // Item rows get ids 1, 2, 3 and so on, while course rows get none.
            tableRow.setId(++listViewRow);

            TableLayout.LayoutParams layoutParams = tablesFactory.createLayoutParams();
            tableRow.setLayoutParams(layoutParams);

            TextView price = tablesFactory.createPriceLabel();
            price.setText(oi.getFormatedPriceString(oi.getTotal()));

            TextView quantity = tablesFactory.createPriceLabel();
            quantity.setText(Quantity.quant(oi.getQuantity()).toString());

            TextView name = tablesFactory.createDefaultLabel();
            name.setLayoutParams(tablesFactory.getStretchedlayoutParams());
            // Long names are cut to a single line that ends with an ellipsis.
            name.setSingleLine(true);
            name.setEllipsize(TextUtils.TruncateAt.END);
            name.setText(oi.getNameLabelValue());

            if(oi.getSendToOrder()){
                logger.info("Item sent to order -> " + oi.getName());
                price.setTextColor(SENT_TO_ORDER_COLOR);
                quantity.setTextColor(SENT_TO_ORDER_COLOR);
                name.setTextColor(SENT_TO_ORDER_COLOR);
            }

            if(oi.getHoldItem()){
                logger.info("Item marked as hold -> " + oi.getName());
                price.setTextColor(HOLD_ITEM_COLOR);
                quantity.setTextColor(HOLD_ITEM_COLOR);
                name.setTextColor(HOLD_ITEM_COLOR);
            }

            tableRow.addView(price);
            tableRow.addView(quantity);
            tableRow.addView(name);

            // Every row wraps the same listener, and the order it acts on is the one that listener
            // was built with.
            tableRow.setOnLongClickListener(tablesFactory.createPureLongClickListener(itemLongPressListener));


            tableLayout.addView(tableRow, tablesFactory.createLayoutParams());
        }
    }

}
