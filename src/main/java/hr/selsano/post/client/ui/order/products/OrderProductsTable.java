/*
 * Fills a TableLayout with one clickable row per product and draws the footer panel showing the
 * order's last added line item. Callers must set the layout and both row listeners before
 * createTable, since each row takes the listeners as it is built. The footer shows the first
 * footer-eligible line item after sorting, its summed quantity and the current course. After a
 * footer action it redraws itself with the returned order, then calls the caller's callback.
 */
package hr.selsano.post.client.ui.order.products;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.common.base.Predicate;
import com.google.inject.Inject;

import hr.taltalix.pos.domain.commons.LineItem;
import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.Product;
import hr.selsano.post.client.R;
import hr.selsano.post.client.util.DefaultTablesFactory;
import hr.selsano.post.client.util.LineItemTypes.LineItemHelper;
import hr.selsano.post.client.util.LocaleStringFactory;
import hr.selsano.post.client.util.TablesFactory;

import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

public class OrderProductsTable {

    private Logger logger = Logger.getLogger("OrderProductsTable");

    private final TablesFactory tablesFactory;
    private final LocaleStringFactory localeStringFactory;
    private LineItemHelper lineItemHelper;

    /**
     * createTable and createHeader both add to this layout, so it must be set first.
     */
    private TableLayout tableLayout;

    /**
     * Passed into each row's listener when the row is built, so setting a new one later does not
     * change rows already built.
     */
    private DefaultTablesFactory.CurrentRowListener clickRowListener;
    private DefaultTablesFactory.CurrentRowListener longPressRowListener;

    @Inject
    public OrderProductsTable(TablesFactory tablesFactory, LocaleStringFactory localeStringFactory) {
        this.tablesFactory = tablesFactory;
        this.localeStringFactory = localeStringFactory;
    }

    @Inject
    public void setLineItemHelper(LineItemHelper lineItemHelper) {
        this.lineItemHelper = lineItemHelper;
    }

    public void setTableLayout(TableLayout tableLayout) {
        this.tableLayout = tableLayout;
    }

    public void setClickRowListener(DefaultTablesFactory.CurrentRowListener clickRowListener) {
        this.clickRowListener = clickRowListener;
    }

    public void setLongPressRowListener(DefaultTablesFactory.CurrentRowListener longPressRowListener) {
        this.longPressRowListener = longPressRowListener;
    }

    /**
     * Only appends rows and never clears the layout; filterProducts removes old rows before the
     * results arrive.
     */
    public void createTable(List<? extends Product> list) {
        createDataRows(list);

        tableLayout.invalidate();
        tableLayout.refreshDrawableState();
    }

    /**
     * Builds a header row with the price label first and the name label second, the same order as
     * the data rows.
     */
    protected void createHeader() {
        TableRow tr = tablesFactory.createTableHeader();
        String priceLabel = localeStringFactory.fetchResource(R.string.product_total_label);
        String nameStr = localeStringFactory.fetchResource(R.string.product_name_label);
        TextView col1 = tablesFactory.createPriceTextView(priceLabel);
        TextView col2 = tablesFactory.createTextView(nameStr);
        tr.addView(col1);
        tr.addView(col2);

        TableLayout.LayoutParams trParams = tablesFactory.createLayoutParams();

        tableLayout.addView(tr, trParams);
    }

    protected void createDataRows(List<? extends Product> productList) {
        int i = 0;
        for (Product product : productList) {
            TableRow tr = tablesFactory.createTableRow();
            tr.setBackgroundResource(R.drawable.selector);
            // Row ids are 1-based positions: the first product's row gets id 1, the third gets id
            // 3.
            tr.setId(i + 1);
            tr.setLayoutParams(tablesFactory.createLayoutParams());
            View nameView = setName(product.getName());
            // The price goes in the first column and the name in the second, matching
            // createHeader.
            tr.addView(setPrice(product.getFormatedPriceString(product.getPrice())));
            tr.addView(setName(product.getName()));

            tr.setOnClickListener(tablesFactory.createPureRowListener(clickRowListener));

            tr.setOnLongClickListener(tablesFactory.createPureLongClickListener(longPressRowListener));

            tableLayout.addView(tr, tablesFactory.createLayoutParams());
            i++;
        }
    }

    /**
     * Stretches the name across the row and cuts long names to one line with an ellipsis at the
     * end.
     */
    public View setName(String name) {
        TextView nameView = tablesFactory.createDefaultLabel();
        nameView.setText(name);
        nameView.setLayoutParams(tablesFactory.getStretchedlayoutParams());
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        return nameView;
    }

    public View setPrice(String price) {
        TextView priceView = tablesFactory.createPriceLabel();
        // Every price view gets the same id.
        priceView.setId(R.id.android_id_viiew);
        priceView.setText(price);
        return priceView;
    }

    /**
     * Sorts the order's own list in place using LineItem's natural ordering, then returns the
     * first item that may be shown in the footer. It returns null for an empty list or when no
     * item qualifies.
     */
    private LineItem getLastAddedItem(List<LineItem> lineItemList) {
        if (lineItemList.isEmpty()) {
            return null;
        }
        Collections.sort(lineItemList);
        for (LineItem lineItem : lineItemList) {
            if (lineItem.cannBeInFooter()) {
                return lineItem;
            }
        }
        return null;
    }

    /**
     * The course button always shows the order's current course, with the null-course label as
     * fallback. The panel is made visible only when a line item exists and is never hidden here.
     */
    public void createPanelFooter(final View layout, final TextView nameView, final Activity currentActivity, final Button quantityButton, final Button
        courseButton, final Orders currentOrder, final String ipAddress, final String authHeader, final Predicate<Orders> callback) {

        logger.info("Current course -> " + currentOrder.getCurrentCourse(localeStringFactory.fetchResource(LineItemHelper.NULL_COURSE_LABEL_ID)));

        courseButton.setText(currentOrder.getCurrentCourse(localeStringFactory.fetchResource(LineItemHelper.NULL_COURSE_LABEL_ID)).getLabel());

        final LineItem lastAddedLineItem = getLastAddedItem(currentOrder.getLineItems());
        if (lastAddedLineItem == null) {
            quantityButton.setText("x");
            nameView.setText("...");
            // Clears the listeners so the button cannot act on a line item from an earlier order.
            quantityButton.setOnClickListener(null);
            quantityButton.setOnLongClickListener(null);
        } else {
            nameView.setText(lastAddedLineItem.getName());
            // The quantity is a double, so two matching items with 1 and 2 show as "X 3.0".
            quantityButton.setText("X " + getQuantity(currentOrder, lastAddedLineItem));
            courseButton.setText(currentOrder.getCurrentCourse(localeStringFactory.fetchResource(LineItemHelper.NULL_COURSE_LABEL_ID)).getLabel());
            layout.setVisibility(View.VISIBLE);
            quantityButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lastAddedLineItem
                        .footerPanelClickListener(currentOrder, currentActivity, ipAddress, authHeader, lastAddedLineItem, new
                            Predicate<Orders>() {
                                @Override
                                public boolean apply(Orders input) {
                                    // The footer is redrawn with the returned order before the
                                    // caller's callback runs; in the activity that callback
                                    // reloads and draws the footer again.
                                    createPanelFooter(layout, nameView, currentActivity, quantityButton, courseButton, input, ipAddress, authHeader, callback);
                                    callback.apply(input);
                                    return false;
                                }
                            }, lineItemHelper);
                }
            });
            quantityButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The line item's result is returned as the consumed flag of the long press.
                    return lastAddedLineItem
                        .footerPanelLongPressListener(currentOrder, currentActivity, ipAddress, authHeader, lastAddedLineItem, new
                            Predicate<Orders>() {
                                @Override
                                public boolean apply(Orders input) {
                                    createPanelFooter(layout, nameView, currentActivity, quantityButton, courseButton, input, ipAddress, authHeader, callback);
                                    callback.apply(input);
                                    return false;
                                }
                            }, lineItemHelper);
                }
            });
        }
    }

    /**
     * Adds up the quantities of every line item that equals the shown one, so duplicate entries
     * count together; how equality is judged is up to LineItem.equals.
     */
    private double getQuantity(Orders currentOrder, LineItem lastAddedLineItem) {
        double quantity = 0;
        for (LineItem lineItem : currentOrder.getLineItems()) {
            if (lineItem.equals(lastAddedLineItem)) {
                quantity += lineItem.getQuantity();
            }
        }
        return quantity;
    }
}
