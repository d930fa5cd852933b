/*
 * Builds a table of guest orders into a TableLayout supplied by the caller, and filters order
 * items by price list and text. Callers set the layout and click listener, then call createTable.
 * createTable clears the layout and adds a header row followed by one selectable row per order,
 * showing its identifier, table, time and total. Cell views and layout parameters come from the
 * injected TablesFactory, and header labels come from localized strings.
 */
package hr.selsano.post.client.ui.guestsorder;

import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.common.collect.Lists;

import hr.taltalix.pos.domain.commons.GuestOrder;
import hr.taltalix.pos.domain.commons.OrdersItem;
import hr.taltalix.pos.domain.commons.PriceList;
import hr.taltalix.pos.domain.commons.value.Money;
import hr.selsano.post.client.R;
import hr.selsano.post.client.util.DefaultTablesFactory;
import hr.selsano.post.client.util.LocaleStringFactory;
import hr.selsano.post.client.util.TablesFactory;

import java.util.List;

import javax.inject.Inject;

public class GuestOrderTableFactory {

    private final TablesFactory tablesFactory;
    private final LocaleStringFactory localeStringFactory;
    /**
     * Must be set before createTable is called, since every row is added to it.
     */
    private TableLayout tableLayout;
    private DefaultTablesFactory.CurrentRowListener itemLongPressListener;
    private DefaultTablesFactory.CurrentRowListener itemClickListener;

    @Inject
    public GuestOrderTableFactory(TablesFactory tablesFactory, LocaleStringFactory localeStringFactory) {
        this.tablesFactory = tablesFactory;
        this.localeStringFactory = localeStringFactory;
    }

    public void setTableLayout(TableLayout tableLayout) {
        this.tableLayout = tableLayout;
    }

    public void setItemLongPressListener(DefaultTablesFactory.CurrentRowListener itemLongPressListener) {
        this.itemLongPressListener = itemLongPressListener;

    }

    public void setItemPressListener(DefaultTablesFactory.CurrentRowListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Rebuilds from scratch on every call; an empty list leaves only the header row.
     */
    public void createTable(List<GuestOrder> ordersItems) {
        tableLayout.removeAllViews();
        createHeader();
        createDataRows(ordersItems);
        tableLayout.invalidate();
        tableLayout.refreshDrawableState();
    }

    /**
     * Column order and widths must match createDataRows: number and price use fixed width, while
     * table and time stretch and are centered.
     */
    private void createHeader() {
        TableRow row = tablesFactory.createTableHeader();
        String ordinalNumber = localeStringFactory.fetchResource(R.string.order_list_ordinal_number);
        String tableNumber = localeStringFactory.fetchResource(R.string.order_list_table_number);
        String time = localeStringFactory.fetchResource(R.string.time_label);
        String price = localeStringFactory.fetchResource(R.string.order_list_price);
        TextView ordinalNumberText = tablesFactory.createTextView(ordinalNumber);
        ordinalNumberText.setLayoutParams(tablesFactory.getFixedlayoutParams());
        TextView tableNumberText = tablesFactory.createTextView(tableNumber);
        tableNumberText.setLayoutParams(tablesFactory.getStretchedlayoutParams());
        tableNumberText.setGravity(Gravity.CENTER);
        TextView timeText = tablesFactory.createTextView(time);
        timeText.setLayoutParams(tablesFactory.getStretchedlayoutParams());
        timeText.setGravity(Gravity.CENTER);
        TextView priceText = tablesFactory.createPriceTextView(price);
        priceText.setLayoutParams(tablesFactory.getFixedlayoutParams());
        row.addView(ordinalNumberText);
        row.addView(tableNumberText);
        row.addView(timeText);
        row.addView(priceText);
        tableLayout.addView(row, tablesFactory.createLayoutParams());
    }


    private void createDataRows(List<GuestOrder> ordersItems) {
        // Row ids count from 1, so the third order gets id 3; the header row gets no id here.
        int rowNumber = 0;
        for (GuestOrder item : ordersItems) {
            TableRow row = tablesFactory.createTableRow();
            row.setBackgroundResource(R.drawable.selector);
            ++rowNumber;
            row.setId(rowNumber);
            row.setLayoutParams(tablesFactory.createLayoutParams());
            TextView ordinalNumberText = tablesFactory.createDefaultLabel();
            ordinalNumberText.setText(item.getIdentifier());
            ordinalNumberText.setLayoutParams(tablesFactory.getFixedlayoutParams());
            TextView tableNumber = tablesFactory.createDefaultLabel();
            tableNumber.setText(item.getTable());
            tableNumber.setLayoutParams(tablesFactory.getStretchedlayoutParams());
            tableNumber.setGravity(Gravity.CENTER);
            TextView time = tablesFactory.createDefaultLabel();
            time.setText(item.getFormatedTime());
            time.setLayoutParams(tablesFactory.getStretchedlayoutParams());
            time.setGravity(Gravity.CENTER);
            TextView price = tablesFactory.createPriceLabel();
            // The order total is wrapped with Money.hrk and shown as a plain number string.
            price.setText(Money.hrk(item.getTotal()).toPlainNumberString());
            price.setLayoutParams(tablesFactory.getFixedlayoutParams());
            price.setGravity(Gravity.RIGHT);
            row.addView(ordinalNumberText);
            row.addView(tableNumber);
            row.addView(time);
            row.addView(price);
            // The click listener is read as each row is built, so setItemPressListener must be
            // called before createTable for the rows to use it.
            row.setOnClickListener(tablesFactory.createPureRowListener(itemClickListener));
            tableLayout.addView(row, tablesFactory.createLayoutParams());
        }
    }

    /**
     * Returns a new list of the items that pass both the isOccurred check against the active price
     * list and the isConcured check against the trimmed filter text, e.g. "  cola " is passed as
     * "cola". The input list is left unchanged, and an empty input gives an empty result.
     */
    public List<OrdersItem> filterList(PriceList activePriceList, List<OrdersItem> ordersItems, TextView filterText) {
        List<OrdersItem> filtered = Lists.newArrayList();
        for (OrdersItem item : ordersItems) {
            if (item.isOccurred(activePriceList) && item.isConcured(filterText.getText().toString().trim())) {
                filtered.add(item);
            }
        }
        return filtered;
    }
}
