/*
 * Resolves a numeric product type code to a pair of injected handlers: the AbstractProduct used
 * for product actions and the AbstractLineItem used for order-row actions of that type. Codes 1, 4
 * and 3 map to the regular, prepaid-out and prepaid-in pairs, and any other code falls back to the
 * regular pair. The map is filled on first lookup, after injection has set all six fields.
 */
package hr.selsano.post.client.util.ProductTypes;

import android.util.Pair;

import com.google.inject.Inject;

import hr.selsano.post.client.util.LineItemTypes.AbstractLineItem;
import hr.selsano.post.client.util.LineItemTypes.PrepaidProductInLineItem;
import hr.selsano.post.client.util.LineItemTypes.PrepaidProductOutLineItem;
import hr.selsano.post.client.util.LineItemTypes.RegularProductLineItem;

import java.util.HashMap;
import java.util.Map;

public class ProductTypeHandler {
    /**
     * Key is a product type code; in each Pair, first is the product handler and second the
     * line-item handler for that code.
     */
    private Map<Integer, Pair<? extends AbstractProduct, ? extends AbstractLineItem>> productTypeMap = new HashMap<>();

    private RegularProduct regularProduct;
    private PrepaidProductOut prepaidProductOut;
    private PrepaidProductIn prepaidProductIn;
    private RegularProductLineItem regularProductLineItem;
    private PrepaidProductOutLineItem prepaidProductOutLineItem;
    private PrepaidProductInLineItem prepaidProductInLineItem;

    @Inject
    private void setRegularProduct(RegularProduct regularProduct) {
        this.regularProduct = regularProduct;
    }

    @Inject
    private void setPrepaidProductOut(PrepaidProductOut prepaidProductOut) {
        this.prepaidProductOut = prepaidProductOut;
    }

    @Inject
    public void setRegularProductLineItem(RegularProductLineItem regularProductLineItem) {
        this.regularProductLineItem = regularProductLineItem;
    }

    @Inject
    public void setPrepaidProductOutLineItem(PrepaidProductOutLineItem prepaidProductOutLineItem) {
        this.prepaidProductOutLineItem = prepaidProductOutLineItem;
    }

    @Inject
    public void setPrepaidProductIn(PrepaidProductIn prepaidProductIn) {
        this.prepaidProductIn = prepaidProductIn;
    }

    @Inject
    public void setPrepaidProductInLineItem(PrepaidProductInLineItem prepaidProductInLineItem) {
        this.prepaidProductInLineItem = prepaidProductInLineItem;
    }

    /**
     * The codes are the keys used in productTypeMap; lookups pass raw Integers, so a code outside
     * 1, 3 and 4 takes the regular fallback.
     */
    public enum ProductTypeEnum {
        REGULAR_PRODUCT(1), PREPAID_PAY_OUT(4), PREPAID_PAY_IN(3);
        private Integer productTypeCode;

        ProductTypeEnum(Integer productTypeCode) {
            this.productTypeCode = productTypeCode;
        }

        public Integer getProductTypeCode() {
            return productTypeCode;
        }
    }

    /**
     * Example: getProductType(4) returns prepaidProductOut, while getProductType(2) finds no key
     * and returns regularProduct.
     */
    public AbstractProduct getProductType(Integer key) {
        initializeProductTypeMap();

        // HashMap accepts a null key, so a null code gives false from containsKey and falls back
        // to regularProduct instead of throwing.
        return productTypeMap.containsKey(key) ? productTypeMap.get(key).first : regularProduct;
    }

    /**
     * Same lookup as getProductType but returns the second element of the pair, e.g. code 3 gives
     * prepaidProductInLineItem.
     */
    public AbstractLineItem getLineItemType(Integer key) {

        initializeProductTypeMap();
        return productTypeMap.containsKey(key) ? productTypeMap.get(key).second : regularProductLineItem;
    }

    private void initializeProductTypeMap() {
        // The map is filled only once; setter calls made after the first lookup do not change the
        // stored pairs.
        if (productTypeMap.isEmpty()) {
            productTypeMap.put(ProductTypeEnum.REGULAR_PRODUCT.getProductTypeCode(), Pair.create(regularProduct, regularProductLineItem));
            productTypeMap.put(ProductTypeEnum.PREPAID_PAY_OUT.getProductTypeCode(), Pair.create(prepaidProductOut, prepaidProductOutLineItem));
            productTypeMap.put(ProductTypeEnum.PREPAID_PAY_IN.getProductTypeCode(), Pair.create(prepaidProductIn, prepaidProductInLineItem));
        }

    }
}
