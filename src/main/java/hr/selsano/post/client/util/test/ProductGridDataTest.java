/*
 * Builds ProductGrid fixtures for menu tests: three RegularProduct items and two ProductGroup
 * items. Each call returns a new instance, so a test may change one without affecting others. All
 * of them share a white background, black text and the enabled state, and the identifier is the id
 * written as a string.
 */
package hr.selsano.post.client.util.test;

import hr.taltalix.pos.domain.commons.Product;
import hr.taltalix.pos.domain.commons.ProductGrid;
import hr.selsano.post.client.util.ProductTypes.ProductGroup;
import hr.selsano.post.client.util.ProductTypes.RegularProduct;

public class ProductGridDataTest {

	public static ProductGrid newRegularPivo() {

		// Positions across all five fixtures are distinct as (x,y): (1,2), (0,1), (1,3), (1,0) and
		// (2,1). Any mix of them can therefore sit in one grid without overlap.
		ProductGrid<Product> pivo = new RegularProduct();
		pivo.setId(1L);
		pivo.setIdentifier("1");
		pivo.setName("PIVO 0,5 TOČ");
		pivo.setBackgroundColor("#FFF");
		pivo.setColor("#000");
		pivo.setEnabled(true);
		pivo.setPositionX(1);
		pivo.setPositionY(2);
		return pivo;
	}

	public static ProductGrid newRegularKava() {

		ProductGrid<Product> kava = new RegularProduct();
		kava.setId(2L);
		kava.setIdentifier("2");
		kava.setName("Kava");
		kava.setBackgroundColor("#FFF");
		kava.setColor("#000");
		kava.setEnabled(true);
		kava.setPositionX(0);
		kava.setPositionY(1);
		return kava;
	}

	public static ProductGrid newRegularVino() {

		ProductGrid<Product> vino = new RegularProduct();
		vino.setId(3L);
		vino.setIdentifier("3");
		vino.setName("VINO MALVAZIJA");
		vino.setBackgroundColor("#FFF");
		vino.setColor("#000");
		vino.setEnabled(true);
		vino.setPositionX(1);
		vino.setPositionY(3);
		return vino;
	}

	public static ProductGrid newGroupTopliNapitci() {

		// Groups are typed ProductGrid<ProductGrid>, while regular items are ProductGrid<Product>.
		// Both are returned as raw ProductGrid, so they can be mixed in one item list.
		ProductGrid<ProductGrid> group = new ProductGroup();
		group.setId(4L);
		group.setIdentifier("4");
		group.setName("Topli napitci");
		group.setBackgroundColor("#FFF");
		group.setColor("#000");
		group.setEnabled(true);
		group.setPositionX(1);
		group.setPositionY(0);
		return group;
	}

	public static ProductGrid newGroupDomacaPiva() {

		ProductGrid<ProductGrid> group = new ProductGroup();
		group.setId(5L);
		group.setIdentifier("5");
		group.setName("Domaca Piva");
		group.setBackgroundColor("#FFF");
		group.setColor("#000");
		group.setEnabled(true);
		group.setPositionX(2);
		group.setPositionY(1);
		return group;
	}
}
