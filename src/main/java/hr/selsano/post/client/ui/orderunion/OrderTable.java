/*
 * Renders the line items of an Orders into a TableLayout: a localized header, course divider rows,
 * and item rows showing line total, quantity and name. The layout must be set before createTable
 * is called, and the two helpers are injected through setters after construction. Items are taken
 * in the order LineItemHelper.getComplexSortedList returns. A divider is inserted whenever an
 * item's non-null course value differs from the last divider's value.
 */
package hr.selsano.post.client.ui.orderunion;

import android.text.TextUtils;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import hr.taltalix.pos.domain.commons.LineItem;
import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.value.Quantity;
import hr.selsano.post.client.R;
import hr.selsano.post.client.util.LineItemTypes.LineItemHelper;
import hr.selsano.post.client.util.LocaleStringFactory;
import hr.selsano.post.client.util.ProductTypes.ProductHelper;
import hr.selsano.post.client.util.TablesFactory;

import java.math.BigDecimal;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrderTable {

    protected final Logger logger = LoggerFactory.getLogger(getClass().toString());

    private final TablesFactory tablesFactory;
    private final LocaleStringFactory localeStringFactory;
    /**
     * Set by injection after construction, so it is null until setLineItemHelper runs.
     * createDataRows depends on it.
     */
    private LineItemHelper lineItemHelper;
    private ProductHelper productHelper;
    private TableLayout tableLayout;

    @Inject
    public OrderTable(TablesFactory tablesFactory, LocaleStringFactory localeStringFactory) {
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

    /**
     * Clears the layout first, so repeated calls replace the table. The header goes in before the
     * rows.
     */
    public void createTable(Orders orders) {
        tableLayout.removeAllViews();
        createHeader();
        createDataRows(orders);
        tableLayout.invalidate();
        tableLayout.refreshDrawableState();
    }

    protected void createHeader() {
        TableRow tableRow = tablesFactory.createTableHeader();
        String priceLabelString = localeStringFactory.fetchResource(R.string.product_total_label);
        String quantityLabelString = localeStringFactory.fetchResource(R.string.product_quantity_label);
        String productLabelString = localeStringFactory.fetchResource(R.string.product_name_label);
        TextView priceLabel = tablesFactory.createPriceTextView(priceLabelString);
        TextView quantityLabel = tablesFactory.createPriceTextView(quantityLabelString);
        TextView productLabel = tablesFactory.createTextView(productLabelString);
        tableRow.addView(priceLabel);
        tableRow.addView(quantityLabel);
        tableRow.addView(productLabel);
        TableLayout.LayoutParams layoutParams = tablesFactory.createLayoutParams();
        tableLayout.addView(tableRow, layoutParams);
    }

    public void createDataRows(Orders orders) {
        int index = 0;
        // Holds the course of the last divider added. It starts as null so the first item that has
        // a course always gets a divider.
        String currentCourse = null;
        for (LineItem item : lineItemHelper.getComplexSortedList(orders.getLineItems())) {
            // Items without a course get no divider and leave currentCourse unchanged. For
            // example, courses "1", "1", null, "2" produce dividers only before the first and
            // fourth items, and "1", null, "1" produces a single divider.
            if (item.getCourse() != null && !item.getCourse().getValue().equals(currentCourse)) {
                currentCourse = item.getCourse().getValue();
                TableRow tableRow = tablesFactory.createCourseRow(currentCourse);
                // Divider rows are added without layout params and do not use up a row id.
                tableLayout.addView(tableRow);
            }
            TableRow row = tablesFactory.createTableRow();
            // Ids count item rows only, starting at 1, whatever the number of dividers.
            row.setId(++index);
            row.setLayoutParams(tablesFactory.createLayoutParams());
            // The line total is computed here as price times quantity, with the quantity converted
            // through a double. For example, price 12.50 and quantity 3 give 37.500 before the
            // item formats it.
            BigDecimal total = item.getPrice().multiply(BigDecimal.valueOf(item.getQuantity().doubleValue()));
            TextView totalLabel = tablesFactory.createPriceLabel();
            totalLabel.setText(item.getFormatedPriceString(total));
            TextView quantityLabel = tablesFactory.createPriceLabel();
            quantityLabel.setText(Quantity.quant(item.getQuantity()).toString());
            TextView nameTextView = tablesFactory.createDefaultLabel();
            // The name column stretches, stays on a single line, and cuts long names with an
            // ellipsis at the end.
            nameTextView.setLayoutParams(tablesFactory.getStretchedlayoutParams());
            nameTextView.setSingleLine(true);
            nameTextView.setEllipsize(TextUtils.TruncateAt.END);
            nameTextView.setText(item.getNameLabelValue());
            row.addView(totalLabel);
            row.addView(quantityLabel);
            row.addView(nameTextView);
            tableLayout.addView(row, tablesFactory.createLayoutParams());
        }
    }

}
