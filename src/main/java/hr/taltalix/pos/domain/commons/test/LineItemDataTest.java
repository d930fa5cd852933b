/*
 * Test helper that wraps each given product in a new LineItem, keeping input order; an empty list
 * yields an empty, growable list.
 */
package hr.taltalix.pos.domain.commons.test;

import com.google.common.collect.Lists;

import hr.taltalix.pos.domain.commons.LineItem;
import hr.taltalix.pos.domain.commons.Product;

import java.util.List;

public class LineItemDataTest {

	public static List<LineItem> newTestItems(final List<Product> products) {
		final List<LineItem> orderItems = Lists.newArrayList();
		for (Product product : products) {
			final LineItem orderItem = new LineItem(product);
			orderItems.add(orderItem);
		}
		return orderItems;
	}
}
