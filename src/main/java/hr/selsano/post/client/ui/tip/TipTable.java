/*
 * Draws tip percentage buttons into a TableLayout through the order product grid's drawing, with
 * wider row margins and tip-styled buttons from the tables factory. Selection is stored on the
 * ProductGrid items themselves. setCurrentSelection rewrites each item's flag and then redraws the
 * whole grid from the menu.
 */
package hr.selsano.post.client.ui.tip;

import android.widget.Button;
import android.widget.TableLayout;

import com.google.inject.Inject;

import hr.taltalix.pos.domain.commons.Menu;
import hr.taltalix.pos.domain.commons.ProductGrid;
import hr.selsano.post.client.ui.order.productgrid.OrderProductGridTable;
import hr.selsano.post.client.util.TablesFactory;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TipTable extends OrderProductGridTable {

    protected final Logger logger = LoggerFactory.getLogger(getClass().toString());

    @Inject
    public TipTable(final TablesFactory tablesFactory) {
        super(tablesFactory);
    }

    public void createTableGrid(final Menu menu, final TableLayout tableLayout) {
        // Clearing first keeps rows from a previous draw from stacking up on a redraw.
        tableLayout.removeAllViews();
        drawGrid(menu, tableLayout);
        tableLayout.invalidate();
        tableLayout.refreshDrawableState();
    }

    public void setCurrentSelection(final Menu menu, final TableLayout tableLayout, final ProductGrid newPick) {

        final List<ProductGrid> gridItems = menu.getItems();
        for (ProductGrid productGrid : gridItems) {
            // Exactly the items that compare equal to newPick are marked; a null pick clears every
            // flag.
            productGrid.setSelected(newPick != null && productGrid.compareTo(newPick) == 0);
        }
        createTableGrid(menu, tableLayout);
    }


    @Override
    protected TableLayout.LayoutParams getTableRowLayoutParams() {
        final TableLayout.LayoutParams params = super.getTableRowLayoutParams();
        // Margins in pixels are left 5, top 10, right 5, bottom 10.
        params.setMargins(5, 10, 5, 10);
        return params;
    }

    @Override
    protected Button getGridButton() {
        return tablesFactory.createTipButton();
    }
}
