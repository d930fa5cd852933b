/*
 * Renders table reservations into a TableLayout as one header row plus one clickable row per
 * reservation, showing the table number, the guest name, and the start and end times. Callers must
 * first hand it the layout and the tap and long-press listeners, because createTable reads those
 * fields. Each createTable call clears the layout and rebuilds every row. filterList separately
 * narrows order items by price list and by the trimmed text of a filter view.
 */
package hr.selsano.post.client.ui.tablereservations;

import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.common.collect.Lists;

import hr.taltalix.pos.domain.commons.OrdersItem;
import hr.taltalix.pos.domain.commons.PriceList;
import hr.taltalix.pos.domain.commons.TableReservation;
import hr.taltalix.pos.domain.commons.utilities.DateUtilities;
import hr.selsano.post.client.R;
import hr.selsano.post.client.util.DefaultTablesFactory;
import hr.selsano.post.client.util.LocaleStringFactory;
import hr.selsano.post.client.util.TablesFactory;

import java.util.List;

import javax.inject.Inject;

public class TableReservationsTableFactory {

    private final TablesFactory tablesFactory;
    private final LocaleStringFactory localeStringFactory;
    /**
     * Must be set before createTable: it stays null until setTableLayout is called, and
     * createTable dereferences it at once.
     */
    private TableLayout tableLayout;
    /**
     * Read when rows are built. Each row gets a wrapper around the value held at that moment, so
     * setting a new listener later affects only rows drawn afterwards.
     */
    private DefaultTablesFactory.CurrentRowListener itemLongPressListener;
    private DefaultTablesFactory.CurrentRowListener itemClickListener;

    @Inject
    public TableReservationsTableFactory(TablesFactory tablesFactory,
                                         LocaleStringFactory localeStringFactory) {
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

    public void createTable(List<TableReservation> tableReservations) {
        // Clearing first makes repeated calls, such as redraws after filtering, replace the table
        // rather than add to it.
        tableLayout.removeAllViews();

        createHeader();

        createDataRows(tableReservations);

        tableLayout.invalidate();
        tableLayout.refreshDrawableState();
    }

    private void createHeader() {
        // The four header columns mirror the data cells. The table number is fixed-width, the
        // guest name and start time are stretched and centered, and the end time is fixed-width,
        // built with the price text view variant like the price label in the data rows.
        TableRow headerTableRow = tablesFactory.createTableHeader();

        String tableColumnTitle = localeStringFactory.fetchResource(R.string.table_reservation_table_number_label);
        String guestNameTitle = localeStringFactory.fetchResource(R.string.table_reservation_guest_label);
        String timeFromTitle = localeStringFactory.fetchResource(R.string.table_reservation_time_from_label);
        String timeToTitle = localeStringFactory.fetchResource(R.string.table_reservation_time_to_label);

        TextView tableTextView = tablesFactory.createTextView(tableColumnTitle);
        tableTextView.setLayoutParams(tablesFactory.getFixedlayoutParams());

        TextView guestNameTextView = tablesFactory.createTextView(guestNameTitle);
        guestNameTextView.setLayoutParams(tablesFactory.getStretchedlayoutParams());
        guestNameTextView.setGravity(Gravity.CENTER);

        TextView timeFromTextView = tablesFactory.createTextView(timeFromTitle);
        timeFromTextView.setLayoutParams(tablesFactory.getStretchedlayoutParams());
        timeFromTextView.setGravity(Gravity.CENTER);

        TextView timeToTextView = tablesFactory.createPriceTextView(timeToTitle);
        timeToTextView.setLayoutParams(tablesFactory.getFixedlayoutParams());

        headerTableRow.addView(tableTextView);
        headerTableRow.addView(guestNameTextView);
        headerTableRow.addView(timeFromTextView);
        headerTableRow.addView(timeToTextView);

        tableLayout.addView(headerTableRow, tablesFactory.createLayoutParams());
    }

    private void createDataRows(List<TableReservation> tableReservations) {

        int currentRowId = 0;

        for (TableReservation tableReservation : tableReservations) {
            final TableRow dataRow = tablesFactory.createTableRow();
            dataRow.setBackgroundResource(R.drawable.selector);

            // Incremented before use, so row ids start at 1: the first reservation's row gets id 1
            // and the third gets id 3. The header row gets no id here.
            currentRowId++;
            dataRow.setId(currentRowId);

            dataRow.setLayoutParams(tablesFactory.createLayoutParams());

            TextView tableTextView = tablesFactory.createDefaultLabel();
            // getBrojStola must not return null, since toString is called on its result directly.
            tableTextView.setText(tableReservation.getBrojStola().toString());
            tableTextView.setLayoutParams(tablesFactory.getFixedlayoutParams());

            TextView guestNameTextView = tablesFactory.createDefaultLabel();
            guestNameTextView.setText(tableReservation.getImeIPrezime());
            guestNameTextView.setLayoutParams(tablesFactory.getStretchedlayoutParams());
            guestNameTextView.setGravity(Gravity.CENTER);

            TextView timeFromTextView = tablesFactory.createDefaultLabel();
            // The pattern HH:mm asks for hours and minutes only, so the date part of the
            // reservation time is not shown.
            timeFromTextView.setText(DateUtilities.getFormatted(tableReservation.getDatumIvrijemeOd(), "HH:mm"));
            timeFromTextView.setLayoutParams(tablesFactory.getStretchedlayoutParams());
            timeFromTextView.setGravity(Gravity.CENTER);

            TextView timeToTextView = tablesFactory.createPriceLabel();
            timeToTextView.setText(DateUtilities.getFormatted(tableReservation.getDatumIvrijemeDo(), "HH:mm"));
            timeToTextView.setLayoutParams(tablesFactory.getFixedlayoutParams());
            timeToTextView.setGravity(Gravity.RIGHT);

            dataRow.addView(tableTextView);
            dataRow.addView(guestNameTextView);
            dataRow.addView(timeFromTextView);
            dataRow.addView(timeToTextView);

            // Tap and long press go through TablesFactory wrappers built from the current listener
            // fields, so those fields must be set before this loop runs.
            dataRow.setOnClickListener(tablesFactory.createPureRowListener(itemClickListener));
            dataRow.setOnLongClickListener(tablesFactory.createPureLongClickListener(itemLongPressListener));

            tableLayout.addView(dataRow, tablesFactory.createLayoutParams());
        }
    }

    public List<OrdersItem> filterList(PriceList selectedPriceList,
                                       List<OrdersItem> selectedItems,
                                       TextView filterEditText) {
        // Keeps each item that passes both isOccurred for the selected price list and isConcured
        // for the trimmed filter text, in input order. An empty input yields an empty list, and
        // the filter text is read again for every item.
        List<OrdersItem> filteredItems = Lists.newArrayList();

        for (OrdersItem selectedItem : selectedItems) {
            if (selectedItem.isOccurred(selectedPriceList)
                    && selectedItem.isConcured(filterEditText.getText().toString().trim())) {
                filteredItems.add(selectedItem);
            }
        }

        return filteredItems;
    }
}
