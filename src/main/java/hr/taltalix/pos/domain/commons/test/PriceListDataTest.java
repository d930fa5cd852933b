/*
 * Builds two test price lists with fixed identifiers and names; only the à la carte one also gets
 * an id of 10, while the representation list leaves its id unset.
 */
package hr.taltalix.pos.domain.commons.test;

import hr.taltalix.pos.domain.commons.PriceList;

public class PriceListDataTest {

    public static PriceList createAlaCartePriceList(){
        PriceList pt = new PriceList();
        pt.setIdentifier("110");
        pt.setName("A la cart");
        pt.setId(10L);
        return pt;
    }

    public static PriceList createReprezentationPriceList(){
        PriceList pt = new PriceList();
        pt.setIdentifier("112");
        pt.setName("Representation");
        return pt;
    }
}
