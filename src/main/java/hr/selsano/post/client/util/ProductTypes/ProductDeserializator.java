/*
 * Gson deserializer that picks a concrete Product subclass from an integer type code in the JSON.
 * It reads the field named by getItemName(Product.class), maps the code through getItemRegistry,
 * and then lets the inherited gson instance parse the same JSON into that class. Codes not in the
 * registry fall back to RegularProduct.
 */
package hr.selsano.post.client.util.ProductTypes;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import hr.taltalix.pos.domain.commons.Product;
import hr.taltalix.pos.domain.commons.gsonHelper.AbstractDeserializator;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class ProductDeserializator extends AbstractDeserializator<Product> {

    @Override
    public Product deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
            throws JsonParseException {
        try {
            // A missing type field or a non-numeric value throws here. The catch below turns that
            // into a RuntimeException.
            Integer itemCode = json.getAsJsonObject().get(getItemName(Product.class)).getAsInt();
            Class<? extends Product> item = getItem(itemCode);
            return gson.fromJson(json, item);
        } catch (Exception e) {
            // Every failure becomes a RuntimeException carrying only the message text of the
            // original exception.
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * The map is built again on every call. PREPAID_IN and PREPAID_PAKET both map to
     * PrepaidProductIn, so the two codes produce the same class.
     */
    protected Map<Integer, Class<? extends Product>> getItemRegistry() {
        return new HashMap<Integer, Class<? extends Product>>(){{
            put(ProductTypeEnum.REGULAR.getProductTypeCode(),RegularProduct.class);
            put(ProductTypeEnum.PREPAID_OUT.getProductTypeCode(),PrepaidProductOut.class);
            put(ProductTypeEnum.PREPAID_IN.getProductTypeCode(),PrepaidProductIn.class);
            put(ProductTypeEnum.PREPAID_PAKET.getProductTypeCode(),PrepaidProductIn.class);
        }};
    }

    protected Class<? extends Product> getItem(Integer itemCode) {
        // For example, a code that matches none of the four registered entries returns
        // RegularProduct.class rather than failing.
        return getItemRegistry().containsKey(itemCode) ? getItemRegistry().get(itemCode) : RegularProduct.class;
    }

}
