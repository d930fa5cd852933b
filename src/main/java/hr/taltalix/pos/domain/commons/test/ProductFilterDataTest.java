/*
 * Builds a ProductFilter for tests whose only setting is a fixed name filter text.
 */
package hr.taltalix.pos.domain.commons.test;

import hr.taltalix.pos.domain.commons.ProductFilter;

public class ProductFilterDataTest {

    public static ProductFilter getTestProductFilter(){
        ProductFilter productFilter = new ProductFilter();
        productFilter.setNameFilter("asd");

        return productFilter;
    }
}
