/*
 * Declares the factory that the table and grid screens use to build their Android views: rows,
 * headers, labels, buttons, layouts and layout parameters, plus the click, long-click, touch and
 * swipe listeners attached to them. The listener creators take callback types nested in
 * DefaultTablesFactory and return plain Android listener interfaces. Callers supply the callback,
 * and the factory builds the Android listener that is attached to the view.
 */
package hr.selsano.post.client.util;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public interface TablesFactory {

    /**
     * The returned row listener is built around an executor that takes Integer parameters.
     */
    DefaultTablesFactory.CurrentRowListener createCurrentRowListener(DefaultTablesFactory.ParametriExecutor<Integer> primitiveParametriExecutor);

    DefaultTablesFactory.SwipeTouchFactory createSwipeTouchListener();

    /**
     * Takes the colour as a String but returns the darker shade as an Integer.
     */
    Integer createDarkerShade(String shadeColor);

    GradientDrawable createGridButtonGradient();

    View.OnLongClickListener createPureGridItemLongClickListener(DefaultTablesFactory.CurrentGridItemListener itemListener);

    View.OnClickListener createPureGridItemListener(DefaultTablesFactory.CurrentGridItemListener itemListener);

    /**
     * Along with the item callback, the caller passes in a colour string and a drawable, so each
     * grid can supply its own values for the touch listener.
     */
    View.OnTouchListener createPureGridItemTouchListener(DefaultTablesFactory.CurrentTouchListener gridItemListener,
                                                         String backgroundChangeColor,
                                                         GradientDrawable gridElementSelectedDrawable);

    TableRow.LayoutParams getFixedlayoutParams();

    TableRow.LayoutParams getStretchedlayoutParams();

    RelativeLayout createRelativeLayout();

    LinearLayout createHorizontalLayout();

    TableLayout.LayoutParams createGridRowLayoutParams();

    TableRow createTableHeader();

    TableLayout.LayoutParams createLayoutParams();

    TableRow createTableRow();

    Button createButtonFromDimensions();

    Button createButton();

    Button createTipButton();

    Button createGridButton();

    View.OnLongClickListener createPureLongClickListener(DefaultTablesFactory.CurrentRowListener currentRowListener);

    TextView createPriceLabel();

    TextView createPriceListLabel();

    TextView createPriceTextView(String price);

    TextView createDefaultLabel();

    TextView createTextView(String name);

    TableRow createPrilogRow(String name);

    View.OnClickListener createPureRowListener(DefaultTablesFactory.CurrentRowListener currentRowListener);

    TableRow createCourseRow(String name);

    /**
     * Unlike createPureRowListener, this variant also receives the TableLayout and the TableRow it
     * belongs to, along with the row callback.
     */
    View.OnClickListener createRowListener(TableLayout tableLayout, TableRow tableRow, DefaultTablesFactory.CurrentRowListener currentRowListener);

}
