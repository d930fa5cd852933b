/*
 * Builds an orders table inside a TableLayout. It has a header row of three localized column
 * titles, then one clickable row per order showing its identifier, formatted table number and
 * total. Callers supply the layout and two row listeners through setters, then call createTable,
 * which clears the layout and rebuilds it from the given list. TablesFactory creates the cells,
 * rows and layout params.
 */
package hr.selsano.post.client.ui.orderslist;

import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import hr.taltalix.pos.domain.commons.OrdersItem;
import hr.taltalix.pos.domain.commons.value.Money;
import hr.selsano.post.client.R;
import hr.selsano.post.client.util.DefaultTablesFactory;
import hr.selsano.post.client.util.LocaleStringFactory;
import hr.selsano.post.client.util.PosPreferences;
import hr.selsano.post.client.util.TablesFactory;

import java.util.List;

import javax.inject.Inject;

public class OrdersTableFactory {

    private final TablesFactory tablesFactory;
    private final LocaleStringFactory localeStringFactory;
    private final PosPreferences posPreferences;

    /**
     * These listeners are read only while rows are built, so they must be set before createTable;
     * rows built earlier keep the listener that was current when they were built.
     */
    private DefaultTablesFactory.CurrentRowListener itemLongPressListener;
    private DefaultTablesFactory.CurrentRowListener itemClickListener;

    /**
     * Must be set before createTable, otherwise the first call to removeAllViews throws a
     * NullPointerException.
     */
    private TableLayout tableLayout;

    @Inject public OrdersTableFactory(TablesFactory tablesFactory,
                               LocaleStringFactory localeStringFactory,
                               PosPreferences posPreferences) {
        this.tablesFactory = tablesFactory;
        this.localeStringFactory = localeStringFactory;
        this.posPreferences = posPreferences;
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

    public void createTable(List<OrdersItem> ordersItems) {
        // Clearing first drops the previous header and rows, so calling createTable again replaces
        // the table instead of appending a second copy.
        tableLayout.removeAllViews();

        createHeader();
        createDataRows(ordersItems);

        // Asks the layout to redraw after its children were replaced in one pass.
        tableLayout.invalidate();
        tableLayout.refreshDrawableState();
    }

    /**
     * Header cells use the same fixed, stretched, fixed layout params as the data cells, so header
     * titles line up with their columns.
     */
    private void createHeader() {
        TableRow rh = tablesFactory.createTableHeader();

        String ordinalNumber = localeStringFactory.fetchResource(R.string.order_list_ordinal_number);
        String tableNumber = localeStringFactory.fetchResource(R.string.order_list_table_number);
        String price = localeStringFactory.fetchResource(R.string.order_list_price);

        TextView ordinalNumberCell = tablesFactory.createTextView(ordinalNumber);
        ordinalNumberCell.setLayoutParams(tablesFactory.getFixedlayoutParams());

        TextView tableNumberCell = tablesFactory.createTextView(tableNumber);
        tableNumberCell.setLayoutParams(tablesFactory.getStretchedlayoutParams());
        tableNumberCell.setGravity(Gravity.CENTER);

        TextView priceCell = tablesFactory.createPriceTextView(price);
        priceCell.setLayoutParams(tablesFactory.getFixedlayoutParams());

        rh.addView(ordinalNumberCell);
        rh.addView(tableNumberCell);
        rh.addView(priceCell);

        tableLayout.addView(rh, tablesFactory.createLayoutParams());
    }

    private void createDataRows(List<OrdersItem> ordersItems) {
        // Row ids restart at 1 on every call: three orders get ids 1, 2 and 3, while the header
        // row gets none here. An empty list leaves only the header.
        int currentRowNumber = 0;
        for(OrdersItem ordersItem : ordersItems) {
            TableRow newRow = tablesFactory.createTableRow();
            newRow.setBackgroundResource(R.drawable.selector);
            newRow.setId(++currentRowNumber);
            newRow.setLayoutParams(tablesFactory.createLayoutParams());

            TextView ordinalNumber = tablesFactory.createDefaultLabel();
            ordinalNumber.setText(ordersItem.getIdentifier());
            ordinalNumber.setLayoutParams(tablesFactory.getFixedlayoutParams());

            TextView tableNumber = tablesFactory.createDefaultLabel();
            // The chair-mode preference is read again for every row and passed to the formatter.
            tableNumber.setText(ordersItem.getTableNumber().getOrderTableNumberFormatted(posPreferences.isChairModeEnabled()));
            tableNumber.setLayoutParams(tablesFactory.getStretchedlayoutParams());
            tableNumber.setGravity(Gravity.CENTER);

            TextView price = tablesFactory.createPriceLabel();
            // The total is wrapped with Money.hrk and shown as a plain number string,
            // right-aligned to match the header's price column.
            price.setText(Money.hrk(ordersItem.getTotal()).toPlainNumberString());
            price.setLayoutParams(tablesFactory.getFixedlayoutParams());
            price.setGravity(Gravity.RIGHT);

            newRow.addView(ordinalNumber);
            newRow.addView(tableNumber);
            newRow.addView(price);

            // Both row listeners are wrapped by TablesFactory around the listener fields as they
            // are when this row is built.
            newRow.setOnLongClickListener(tablesFactory.createPureLongClickListener(itemLongPressListener));
            newRow.setOnClickListener(tablesFactory.createPureRowListener(itemClickListener));
            tableLayout.addView(newRow, tablesFactory.createLayoutParams());
        }
    }
}
