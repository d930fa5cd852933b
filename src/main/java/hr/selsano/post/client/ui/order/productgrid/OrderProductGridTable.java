/*
 * Lays out a menu's product items as a grid of buttons in a TableLayout, with one TableRow per
 * grid row and one button per column. createTableGrid clears the table, calls drawGrid and labels
 * a separate button with the menu name. drawGrid sorts the items and visits cells row by row,
 * using up items in list order: findNextIndex skips items that fail isValid, and searchItems tests
 * whether the current item sits on the current cell.
 */
package hr.selsano.post.client.ui.order.productgrid;

import android.graphics.drawable.GradientDrawable;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;

import hr.taltalix.pos.domain.commons.Menu;
import hr.taltalix.pos.domain.commons.ProductGrid;
import hr.selsano.post.client.util.DefaultTablesFactory;
import hr.selsano.post.client.util.TablesFactory;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrderProductGridTable {

    @Inject
    public OrderProductGridTable(final TablesFactory tablesFactory) {
        this.tablesFactory = tablesFactory;
    }

    protected final Logger logger = LoggerFactory.getLogger(getClass().toString());

    protected final TablesFactory tablesFactory;

    /**
     * Read while drawGrid runs, so set this and the long-press listener before createTableGrid;
     * buttons already drawn keep the wrapper built from the earlier value.
     */
    private DefaultTablesFactory.CurrentGridItemListener clickGridItemListener;

    private DefaultTablesFactory.CurrentTouchListener touchGridItemListener;

    private DefaultTablesFactory.CurrentGridItemListener longPressGridItemListener;

    public void setClickGridItemListener(final DefaultTablesFactory.CurrentGridItemListener clickGridItemListener) {
        this.clickGridItemListener = clickGridItemListener;
    }

    public void setLongPressGridItemListener(final DefaultTablesFactory.CurrentGridItemListener longPressGridItemListener) {
        this.longPressGridItemListener = longPressGridItemListener;
    }

    /**
     * Removing all views first keeps a redraw from adding rows below the previous grid.
     */
    public void createTableGrid(Menu menu, TableLayout tableGrid, Button splittedByInitial) {
        tableGrid.removeAllViews();
        drawGrid(menu, tableGrid);
        splittedByInitial.setText(menu.getName());
        tableGrid.invalidate();
        tableGrid.refreshDrawableState();
    }

    protected Button getGridButton() {
        return tablesFactory.createGridButton();
    }

    protected TableLayout.LayoutParams getTableRowLayoutParams() {
        return tablesFactory.createGridRowLayoutParams();
    }

    /**
     * Example on a 2x2 grid with two valid items, the first matching row 0 column 1 and the second
     * row 1 column 0: cell (0,0) gets index 0 but no match and stays blank; (0,1) matches, gets id
     * 0 and moves on to index 1; (1,0) matches index 1; at (1,1) findNextIndex returns -1 and the
     * cell stays blank.
     */
    protected void drawGrid(Menu menu, TableLayout tableGrid) {
        int itemIndex = 0;
        List<ProductGrid> menuItems = menu.getItems();
        // The sort matters because items are used up one at a time in list order while cells are
        // visited row by row and column by column; an item whose cell is passed before it becomes
        // the current item is never placed.
        Collections.sort(menuItems);
        logger.info("Menu: {}; size: {}; gabariti: {}x{}", menu.getName(), menu.getItems().size(), menu.getGridWidth(), menu.getGridHeight());
        for (int y = 0; y < menu.getGridHeight(); y++) {
            TableRow row = tablesFactory.createTableRow();
            // set the layout parameters of the row
            row.setLayoutParams(getTableRowLayoutParams());
            for (int x = 0; x < menu.getGridWidth(); x++) {
                Button button = getGridButton();
                GradientDrawable gradient = tablesFactory.createGridButtonGradient();
                gradient.setColor(DefaultTablesFactory.INACTIVE_COLOR);
                // find the next matching index
                itemIndex = findNextIndex(menuItems, itemIndex, menu.getGridHeight(), menu.getGridWidth());
                // search if there are any matching items on this position
                if (searchItems(menuItems, itemIndex, y, x)) {
                    button.setId(itemIndex);
                    menuItems.get(itemIndex).draw(button, gradient);
                    button.setOnClickListener(tablesFactory.createPureGridItemListener(clickGridItemListener));
                    button.setOnLongClickListener(tablesFactory.createPureGridItemLongClickListener(longPressGridItemListener));
                    String color = getBackgroundColor(menuItems.get(itemIndex));
                    button.setOnTouchListener(tablesFactory.createPureGridItemTouchListener(touchGridItemListener, color, gradient));
                    // Advancing only on a match keeps an unmatched item current, so the following
                    // cells test it again.
                    itemIndex++;
                }
                // Cells with no item still get a button with the inactive-colored gradient, so
                // every row holds gridWidth buttons.
                button.setBackgroundDrawable(gradient);
                row.addView(button);
            }
            tableGrid.addView(row, y);
        }
    }

    protected String getBackgroundColor(ProductGrid productGrid) {
        return productGrid.getBackgroundColor();
    }

    /**
     * Returns the first index at or after start whose item passes isValid against the grid size,
     * logging each item it skips, and returns -1 when none is left. A negative start hits the
     * break at once, so after the first -1 every later cell also gets -1 and stays blank.
     */
    private int findNextIndex(List<ProductGrid> products, Integer start, Integer sizeY, Integer sizeX) {
        for (int i = start; i < products.size(); i++) {
            if (i < 0) {
                break;
            }
            if (products.get(i).isValid(sizeX, sizeY)) {
                return i;
            } else {
                ProductGrid productGrid = products.get(i);
                logger.info("Menu grid {} je izvan gabarita --> {}, {}", productGrid.getName(), productGrid.getPositionX(), productGrid.getPositionY());
            }
        }
        return -1;
    }

    /**
     * An out-of-range index, including -1, counts as no match instead of throwing.
     */
    private boolean searchItems(List<ProductGrid> products, Integer index, Integer y, Integer x) {
        if (0 <= index && index < products.size()) {
            return products.get(index).findPosition(y, x);
        }
        return false;
    }

}
