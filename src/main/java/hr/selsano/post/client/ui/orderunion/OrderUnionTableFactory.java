/*
 * Draws the union screen's order table into a TableLayout supplied by the caller: a header row,
 * then one clickable row per order. The caller must set the layout and both row listeners before
 * createTable, because rows read the listeners at build time and a later set does not reach rows
 * already drawn. filterList gives the price-list and text narrowing used after a row is picked.
 */
package hr.selsano.post.client.ui.orderunion;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.common.collect.Lists;

import hr.taltalix.pos.domain.commons.OrdersItem;
import hr.taltalix.pos.domain.commons.PriceList;
import hr.taltalix.pos.domain.commons.value.Money;
import hr.selsano.post.client.R;
import hr.selsano.post.client.util.DefaultTablesFactory;
import hr.selsano.post.client.util.LocaleStringFactory;
import hr.selsano.post.client.util.PosPreferences;
import hr.selsano.post.client.util.TablesFactory;

import java.util.List;

import javax.inject.Inject;

public class OrderUnionTableFactory {

    private final TablesFactory tablesFactory;
    private final LocaleStringFactory localeStringFactory;
    private final PosPreferences posPreferences;

    /**
     * Null until setTableLayout runs, and createTable needs it.
     */
    private TableLayout tableLayout;

    private DefaultTablesFactory.CurrentRowListener itemLongPressListener;
    private DefaultTablesFactory.CurrentRowListener itemClickListener;

    @Inject
    public OrderUnionTableFactory(final TablesFactory tablesFactory,
            final LocaleStringFactory localeStringFactory, final PosPreferences posPreferences) {
        this.tablesFactory = tablesFactory;
        this.localeStringFactory = localeStringFactory;
        this.posPreferences = posPreferences;
    }

    public void setTableLayout(final TableLayout tableLayout) {
        this.tableLayout = tableLayout;
    }

    public void setItemLongPressListener(final DefaultTablesFactory.CurrentRowListener itemLongPressListener) {
        this.itemLongPressListener = itemLongPressListener;
    }

    public void setItemPressListener(final DefaultTablesFactory.CurrentRowListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Each call starts from an empty layout, so a redraw replaces the header and rows instead of
     * adding to them.
     */
    public void createTable(final List<OrdersItem> orders) {
        tableLayout.removeAllViews();
        createHeader();
        createDataRows(orders);
        tableLayout.invalidate();
        tableLayout.refreshDrawableState();
    }

    /**
     * Header labels come from localeStringFactory; the widths and gravity match those used in
     * createDataRows so the columns line up.
     */
    private void createHeader() {
        TableRow headersRow = tablesFactory.createTableHeader();
        String ordinalNumberLabel = localeStringFactory.fetchResource(R.string.order_union_list_ordinal_number);
        String tableLabel = localeStringFactory.fetchResource(R.string.order_union_list_table);
        String priceListLabel = localeStringFactory.fetchResource(R.string.order_union_list_price_list);
        String priceLabel = localeStringFactory.fetchResource(R.string.order_union_list_price);

        TextView ordinalNumber = tablesFactory.createTextView(ordinalNumberLabel);
        ordinalNumber.setLayoutParams(tablesFactory.getFixedlayoutParams());
        TextView tableNumber = tablesFactory.createTextView(tableLabel);
        tableNumber.setLayoutParams(tablesFactory.getFixedlayoutParams());
        tableNumber.setGravity(Gravity.CENTER);
        TextView priceList = tablesFactory.createTextView(priceListLabel);
        priceList.setLayoutParams(tablesFactory.getStretchedlayoutParams());
        TextView total = tablesFactory.createPriceTextView(priceLabel);
        total.setLayoutParams(tablesFactory.getFixedlayoutParams());

        headersRow.addView(ordinalNumber);
        headersRow.addView(tableNumber);
        headersRow.addView(priceList);
        headersRow.addView(total);

        this.tableLayout.addView(headersRow, tablesFactory.createLayoutParams());
    }

    private void createDataRows(final List<OrdersItem> orders) {
        // Row ids count up from 1 in list order, so the first order's row gets id 1.
        int rowID = 0;
        for (OrdersItem order : orders) {

            TableRow row = tablesFactory.createTableRow();
            row.setBackgroundResource(R.drawable.selector);
            row.setId(++rowID);
            // setBackgroundColor replaces the selector drawable set just above, so a picked row
            // stays grey instead of showing the selector.
            if (order.getToUnion()) {
                row.setBackgroundColor(Color.GRAY);
            }
            row.setLayoutParams(tablesFactory.createLayoutParams());

            TextView ordinalNumber = tablesFactory.createDefaultLabel();
            ordinalNumber.setText(order.getIdentifier());
            ordinalNumber.setLayoutParams(tablesFactory.getFixedlayoutParams());

            TextView tableNumber = tablesFactory.createDefaultLabel();
            String label = order.getTableNumber().getOrderTableNumberFormatted(posPreferences.isChairModeEnabled());
            // A trailing asterisk marks orders on a shared table, e.g. a label 5 shows as 5*.
            String tableSharingIndicator = order.getSharedTable() ? "*" : "";
            tableNumber.setText(label + tableSharingIndicator);
            tableNumber.setLayoutParams(tablesFactory.getFixedlayoutParams());
            tableNumber.setGravity(Gravity.CENTER);

            TextView priceListLabel = tablesFactory.createPriceListLabel();
            priceListLabel.setText(order.getPriceList().toString());
            priceListLabel.setLayoutParams(tablesFactory.getStretchedlayoutParams());
            // Long price-list names are cut to one line ending in an ellipsis so the stretched
            // column does not grow past one line.
            priceListLabel.setSingleLine(true);
            priceListLabel.setEllipsize(TextUtils.TruncateAt.END);

            TextView totalLabel = tablesFactory.createPriceLabel();
            totalLabel.setText(Money.hrk(order.getTotal()).toPlainNumberString());
            totalLabel.setLayoutParams(tablesFactory.getFixedlayoutParams());
            totalLabel.setGravity(Gravity.RIGHT);

            row.addView(ordinalNumber);
            row.addView(tableNumber);
            row.addView(priceListLabel);
            row.addView(totalLabel);

            // The listeners are read from the fields now, so each row carries whatever was set
            // before this createTable call.
            row.setOnLongClickListener(tablesFactory.createPureLongClickListener(this.itemLongPressListener));
            row.setOnClickListener(tablesFactory.createPureRowListener(this.itemClickListener));
            this.tableLayout.addView(row, tablesFactory.createLayoutParams());
        }
    }

    /**
     * Keeps items, in input order, for which isOccurred accepts the given price list and
     * isConcured accepts the trimmed filter text; the text is read again for each item, and an
     * empty input gives an empty list.
     */
    public List<OrdersItem> filterList(PriceList priceList, final List<OrdersItem> unfilteredList, final TextView commentFilter) {
        List<OrdersItem> list = Lists.newArrayList();
        for (OrdersItem item : unfilteredList) {
            if (item.isOccurred(priceList) && item.isConcured(commentFilter.getText().toString().trim())) {
                list.add(item);
            }
        }
        return list;
    }
}
