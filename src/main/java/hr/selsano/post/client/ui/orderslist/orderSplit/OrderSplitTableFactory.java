/*
 * Builds a three-column Android table (line total, quantity, name) for the items of a
 * VirtualOrder, under a localized header row. Callers must set the TableLayout and the long-press
 * listener before calling createTable: createTable clears and refills the stored layout, and
 * createDataRows stops with an exception when the long-press listener is null. Items are sorted in
 * place by course and then by ordinal number. Each data row gets a sequential id and click and
 * long-click listeners wrapped by the TablesFactory.
 */
package hr.selsano.post.client.ui.orderslist.orderSplit;

import android.text.TextUtils;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Ordering;

import hr.taltalix.pos.domain.commons.orderSeparation.VirtualOrder;
import hr.taltalix.pos.domain.commons.orderSeparation.VirtualOrderItem;
import hr.taltalix.pos.domain.commons.value.Quantity;
import hr.selsano.post.client.R;
import hr.selsano.post.client.util.DefaultTablesFactory;
import hr.selsano.post.client.util.LocaleStringFactory;
import hr.selsano.post.client.util.TablesFactory;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrderSplitTableFactory {

    protected final Logger logger = LoggerFactory.getLogger(getClass().toString());

    private final TablesFactory tablesFactory;
    private final LocaleStringFactory localeStringFactory;
    /**
     * Target layout that createTable clears and fills. It stays null until setTableLayout is
     * called, and createTable uses it without a check.
     */
    private TableLayout tableLayout;

    /**
     * Each row gets this listener through tablesFactory.createPureLongClickListener. It must be
     * set before createDataRows runs.
     */
    private DefaultTablesFactory.CurrentRowListener itemLongPressListener;
    /**
     * Wrapped per row by tablesFactory.createPureRowListener. Unlike the long-press listener, it
     * is not checked for null here.
     */
    private DefaultTablesFactory.CurrentRowListener itemClickListener;

    @Inject
    public OrderSplitTableFactory(TablesFactory tablesFactory, LocaleStringFactory localeStringFactory) {
        this.tablesFactory = tablesFactory;
        this.localeStringFactory = localeStringFactory;
    }

    public void setTableLayout(TableLayout tableLayout) {
        this.tableLayout = tableLayout;
    }

    public void setItemLongPressListener(DefaultTablesFactory.CurrentRowListener itemLongPressListener) {
        this.itemLongPressListener = itemLongPressListener;
    }

    public void setItemClickListener(DefaultTablesFactory.CurrentRowListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Removing all views first means that calling this again replaces the table rather than
     * appending to it. The header is added before the data rows so it stays the first child.
     */
    public void createTable(VirtualOrder order) {
        tableLayout.removeAllViews();
        createHeader();
        createDataRows(order);
        // Requests a redraw once the rows have been replaced.
        tableLayout.invalidate();
        tableLayout.refreshDrawableState();
    }

    /**
     * The header columns follow the same order as the data rows: total, quantity, name. The
     * quantity header uses the same price-style view as the total header.
     */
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

    protected void createDataRows(VirtualOrder order) {
        // Fails with a NullPointerException before any data row is added. The header added by
        // createHeader is already in the table by then.
        Preconditions.checkNotNull(itemLongPressListener);
        int index = 0;
        for (VirtualOrderItem item : getComplexSortedList(order.getItems())) {
            TableRow row = tablesFactory.createTableRow();
            row.setBackgroundResource(R.drawable.selector);
            // Pre-increment makes row ids start at 1, so the third sorted item gets id 3. The
            // header row is given no id here.
            row.setId(++index);
            row.setLayoutParams(tablesFactory.createLayoutParams());
            BigDecimal total = item.getTotal();
            TextView totalLabel = tablesFactory.createPriceLabel();
            totalLabel.setText(item.getFormatedPriceString(total));
            TextView quantityLabel = tablesFactory.createPriceLabel();
            quantityLabel.setText(Quantity.quant(item.getQuantity()).toString());
            TextView nameTextView = tablesFactory.createDefaultLabel();
            // The name column stretches to fill the row, and single-line ellipsizing cuts long
            // names at the end instead of wrapping them.
            nameTextView.setLayoutParams(tablesFactory.getStretchedlayoutParams());
            nameTextView.setSingleLine(true);
            nameTextView.setEllipsize(TextUtils.TruncateAt.END);
            nameTextView.setText(item.getNameLabelValue());
            row.addView(totalLabel);
            row.addView(quantityLabel);
            row.addView(nameTextView);
            row.setOnLongClickListener(tablesFactory.createPureLongClickListener(itemLongPressListener));
            row.setOnClickListener(tablesFactory.createPureRowListener(itemClickListener));
            tableLayout.addView(row, tablesFactory.createLayoutParams());
        }
    }

    /**
     * Sorts the given list in place and returns that same list object, so the caller's list is
     * reordered. Items are compared by course first, then by ordinal number, and nulls come before
     * any value in both keys. For example, (course, ordinal) pairs (1,1), (null,2), (1,null) come
     * out as (null,2), (1,null), (1,1). Collections.sort is stable, so items that are equal on
     * both keys keep their relative order.
     */
    public List<VirtualOrderItem> getComplexSortedList(List<VirtualOrderItem> list) {
        Collections.sort(list, new Comparator<VirtualOrderItem>() {
            @Override
            public int compare(VirtualOrderItem o1, VirtualOrderItem o2) {
                return ComparisonChain.start()
                        .compare(o1.getItemCourse(), o2.getItemCourse(), Ordering.natural().nullsFirst())
                        .compare(o1.getOrdinalNumber(), o2.getOrdinalNumber(), Ordering.natural().nullsFirst())
                        .result();
            }
        });
        return list;
    }

}
