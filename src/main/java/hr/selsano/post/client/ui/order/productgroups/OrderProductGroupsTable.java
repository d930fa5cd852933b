/*
 * Builds a one-column table of product group names in a TableLayout supplied by the caller.
 * setTableLayout and both row listeners must be set before createTable, which adds one row per
 * group and then invalidates the table so it redraws. Each row gets a pressed-state selector, a
 * single-line name label and click and long-click handlers wrapped by the TablesFactory.
 */
package hr.selsano.post.client.ui.order.productgroups;

import android.text.TextUtils;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import hr.selsano.post.client.R;
import hr.selsano.post.client.util.DefaultTablesFactory;
import hr.selsano.post.client.util.LocaleStringFactory;
import hr.selsano.post.client.util.ProductTypes.ProductGroup;
import hr.selsano.post.client.util.TablesFactory;

import java.util.List;

import javax.inject.Inject;

public class OrderProductGroupsTable {

    @Inject
    public OrderProductGroupsTable(final TablesFactory tablesFactory, final LocaleStringFactory localeStringFactory) {
        this.tablesFactory = tablesFactory;
        this.localeStringFactory = localeStringFactory;
    }

    private final TablesFactory tablesFactory;

    private final LocaleStringFactory localeStringFactory;

    /**
     * createTable does not clear this layout; the caller must empty it first, or new rows are
     * added after the existing ones.
     */
    private TableLayout tableLayout;

    private DefaultTablesFactory.CurrentRowListener clickRowListener;

    private DefaultTablesFactory.CurrentRowListener longPressRowListener;

    public void setTableLayout(final TableLayout tableLayout) {
        this.tableLayout = tableLayout;
    }

    public void setClickRowListener(final DefaultTablesFactory.CurrentRowListener clickRowListener) {
        this.clickRowListener = clickRowListener;
    }

    public void setLongPressRowListener(final DefaultTablesFactory.CurrentRowListener longPressRowListener) {
        this.longPressRowListener = longPressRowListener;
    }

    public void createTable(final List<ProductGroup> productGroups) {
        createDataRows(productGroups);
        tableLayout.invalidate();
        tableLayout.refreshDrawableState();
    }

    /**
     * Adds a header row holding the localized product group tab label; createTable does not call
     * this.
     */
    protected void createHeader() {
        TableRow tableRow = tablesFactory.createTableHeader();
        final String productGroupTabName = localeStringFactory.fetchResource(R.string.product_group_tab);
        tableRow.addView(tablesFactory.createTextView(productGroupTabName));
        TableLayout.LayoutParams layoutParams = tablesFactory.createLayoutParams();
        tableLayout.addView(tableRow, layoutParams);
    }

    protected void createDataRows(final List<ProductGroup> productGroups) {
        int rowIndex = 0;
        for (final ProductGroup productGroup : productGroups) {
            TableRow tableRow = tablesFactory.createTableRow();
            // selector background for the row's pressed state
            tableRow.setBackgroundResource(R.drawable.selector);
            // Ids start at 1, so the row for the first group has id 1 while that group's list
            // index is 0.
            tableRow.setId(++rowIndex);
            tableRow.setLayoutParams(tablesFactory.createLayoutParams());
            tableRow.addView(setName(productGroup.getName()));
            // Each row wraps the listener held now, so setting a new listener later does not
            // change rows already built.
            tableRow.setOnClickListener(tablesFactory.createPureRowListener(clickRowListener));
            tableRow.setOnLongClickListener(tablesFactory.createPureLongClickListener(longPressRowListener));
            tableLayout.addView(tableRow, tablesFactory.createLayoutParams());
        }
    }

    /**
     * The label stretches across the row and stays on one line, cutting long names with an
     * ellipsis at the end.
     */
    public View setName(String name) {
        final TextView label = tablesFactory.createDefaultLabel();
        label.setText(name);
        label.setLayoutParams(tablesFactory.getStretchedlayoutParams());
        label.setSingleLine(true);
        label.setEllipsize(TextUtils.TruncateAt.END);
        return label;
    }

}
