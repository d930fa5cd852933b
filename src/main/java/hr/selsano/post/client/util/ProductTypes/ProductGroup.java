/*
 * Menu grid entry that stands for a group of products rather than a sellable item. draw styles an
 * Android Button and its GradientDrawable from the group's name and colours. A click hands the
 * group and the surrounding views to ProductHelper.createTableGrid, and the remaining listener
 * hooks do nothing.
 */
package hr.selsano.post.client.util.ProductTypes;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.Button;
import android.widget.TableLayout;

import com.google.common.base.Predicate;

import hr.taltalix.pos.domain.commons.Menu;
import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.Product;
import hr.taltalix.pos.domain.commons.ProductGrid;
import hr.selsano.post.client.util.DefaultTablesFactory;

public class ProductGroup extends ProductGrid<ProductGrid> {


    @Override
    public void draw(Object v, Object o) {
        // The Object parameters must be a Button and a GradientDrawable; any other type causes a
        // ClassCastException.
        Button button = (Button) v;
        GradientDrawable drawable = (GradientDrawable) o;
        button.setText(this.getName());
        // Color.parseColor throws IllegalArgumentException if the stored colour string cannot be
        // parsed.
        button.setTextColor(Color.parseColor(this.getColor()));
        button.setEnabled(this.getEnabled());
        // A disabled group keeps the drawable's existing fill, and only enabled groups get their
        // background colour.
        if (this.getEnabled()) {
            drawable.setColor(Color.parseColor(this.getBackgroundColor()));
        }
        // The stroke is applied whether or not the group is enabled, using the shared thickness
        // and colour from DefaultTablesFactory.
        drawable.setStroke(DefaultTablesFactory.STROKE_THICKNESS.intValue(), DefaultTablesFactory.STROKE_COLOR.intValue());
    }

    @Override
    public void clickRowListener(ProductGrid value, Object orderTableLayout, String orderName, String tableName, Predicate<Orders> isOrderEmpty, Object rowOrder, Orders o) {

    }

    /**
     * All the untyped Object arguments are cast to their Android types (ProductHelper,
     * TableLayout, Button, Activity). The helper instance is passed to createTableGrid as well as
     * being its receiver.
     */
    @Override
    public void itemClickListener(ProductGrid row, Object parentLayout, Object v, Object activity, String orderName, String tableName, Long tableId, Predicate<Orders> isOrderEmpty, Predicate<Menu> isMenuEmpty, Predicate<Product> isProductEmpty, Object helper, Orders o,Boolean isZakljuceni) {
        ProductHelper productHelper = (ProductHelper) helper;
        productHelper.createTableGrid(row, (TableLayout) parentLayout, (Button) v, (Activity) activity, orderName, tableName, tableId, isMenuEmpty,productHelper, o);
    }

    @Override
    public void itemLongPressListener(ProductGrid value, Object view, String orderName, String tableName, Predicate<Orders> isOrderEmpty, Object orderTableLayout, Orders o, Boolean isZakljuceni) {

    }

    /**
     * Always returns false, whatever the arguments are.
     */
    @Override
    public boolean longPressListener(ProductGrid value, Object view, String orderName, String tableName, Predicate<Orders> isOrderEmpty, Object rowOrder, Orders o) {
        return false;
    }
}
