/*
 * A grid tile that only draws itself. It is always enabled, its colors follow its selected state,
 * and each click and long-press handler does nothing, with longPressListener returning false.
 */
package hr.selsano.post.client.util.ProductTypes;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.Button;

import com.google.common.base.Predicate;

import hr.taltalix.pos.domain.commons.Menu;
import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.Product;
import hr.taltalix.pos.domain.commons.ProductGrid;
import hr.selsano.post.client.util.DefaultTablesFactory;

public class TipItem extends ProductGrid<ProductGroup> {
	/**
	 * Ignores any stored flag, so draw always enables the button and always fills its background.
	 */
	@Override
	public Boolean getEnabled() {
		return true;
	}

	@Override
	public void draw(Object objectButton, Object objectBackground) {
		Button button = (Button) objectButton;
		GradientDrawable background = (GradientDrawable) objectBackground;

		button.setText(getName());
		button.setTextColor(Color.parseColor(getColor()));
		button.setEnabled(getEnabled());

		if (getEnabled()) {
			background.setColor(Color.parseColor(getBackgroundColor()));
		}

		// The border is applied in every case, after the fill, using the shared stroke thickness
		// and color from DefaultTablesFactory.
		background.setStroke(DefaultTablesFactory.STROKE_THICKNESS.intValue(),
				DefaultTablesFactory.STROKE_COLOR.intValue());
	}

	@Override
	public void clickRowListener(ProductGroup product, Object activity, String posAndroidUrl,
								 String authorization, Predicate<Orders> callback,
								 Object productHelper, Orders currentOrder) {
	}

	@Override
	public void itemClickListener(ProductGrid product, Object tableLayout, Object pressedButton,
								  Object activity, String posAndroidUrl, String authorization,
								  Long priceListId, Predicate<Orders> callback,
								  Predicate<Menu> callback3, Predicate<Product> callback2,
								  Object productHelper, Orders currentOrder, Boolean showProgress) {
	}

	@Override
	public boolean longPressListener(ProductGroup product, Object activity, String posAndroidUrl,
									 String authorization, Predicate<Orders> callback,
									 Object productHelper, Orders currentOrder) {
		return false;
	}

	@Override
	public void itemLongPressListener(ProductGroup product, Object activity, String posAndroidUrl,
									  String authorization, Predicate<Orders> callback,
									  Object productHelper, Orders currentOrder, Boolean showProgress) {
	}

	/**
	 * Selected tiles get the hex fill with white text from getColor; other tiles are gray with
	 * black text. Color.parseColor in draw accepts these color names.
	 */
	@Override
	public String getBackgroundColor() {
		return getSelected() ? "#bf136b" : "gray";
	}

	@Override
	public String getColor() {
		return getSelected() ? "white" : "black";
	}
}
