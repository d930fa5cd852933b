/*
 * Test fixtures that each emit one Menu through Observable.just, which completes after that single
 * item. Every menu has id 0 and a 4 by 5 grid; the menus differ only in their items, which
 * ProductGridDataTest builds fresh on each call.
 */
package hr.selsano.post.client.util.test;

import hr.taltalix.pos.domain.commons.Menu;
import hr.taltalix.pos.domain.commons.ProductGrid;

import java.util.Arrays;

import rx.Observable;

public class MenuDataTest {

	public static Observable<Menu> createObservableSingleGridItem() {

		Menu menu = new Menu();
		menu.setId(0l);
		menu.setGridWidth(4);
		menu.setGridHeight(5);
		// Every item position used here falls inside the 4 by 5 grid, and within each menu no two
		// items share a cell.
		menu.setItems(Arrays.<ProductGrid>asList(ProductGridDataTest.newRegularPivo()));

		return Observable.just(menu);
	}

	public static Observable<Menu> createObservableTwoGridItems() {

		Menu menu = new Menu();
		menu.setId(0l);
		menu.setGridWidth(4);
		menu.setGridHeight(5);
		menu.setItems(Arrays.<ProductGrid>asList(ProductGridDataTest.newRegularKava(),
		                     ProductGridDataTest.newGroupDomacaPiva()));

		return Observable.just(menu);
	}

	public static Observable<Menu> createObservableFourGridItems() {

		Menu menu = new Menu();
		menu.setId(0l);
		menu.setGridWidth(4);
		menu.setGridHeight(5);

		menu.setItems(Arrays.<ProductGrid>asList(ProductGridDataTest.newRegularPivo(),
		                     ProductGridDataTest.newRegularKava(),
		                     ProductGridDataTest.newRegularVino(),
		                     ProductGridDataTest.newGroupTopliNapitci()));

		return Observable.just(menu);
	}
}
