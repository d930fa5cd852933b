/*
 * Picks the concrete LineItem subclass for incoming JSON from an integer product-type code, then
 * lets Gson bind the whole element to that class. deserialize reads the code, getItem resolves it
 * through the registry with a regular-item fallback, and the inherited gson instance maps the
 * fields.
 */
package hr.selsano.post.client.util.LineItemTypes;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import hr.taltalix.pos.domain.commons.AbstractItem;
import hr.taltalix.pos.domain.commons.LineItem;
import hr.taltalix.pos.domain.commons.gsonHelper.AbstractDeserializator;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class LineItemDeserializator extends AbstractDeserializator<LineItem> {

    @Override
    public LineItem deserialize(final JsonElement json, final Type typeOfT,
            final JsonDeserializationContext context) throws JsonParseException {
        try {
            final JsonObject jo = json.getAsJsonObject();
            final Class<? extends LineItem> itemClass =
                    getItem(jo.get(getItemName(AbstractItem.class)).getAsInt());
            // The original element is bound to the chosen class, and Gson by default ignores JSON
            // fields that class lacks.
            return gson.fromJson(json, itemClass);
        } catch (Exception e) {
            // A missing code property, a non-object element or a non-integer code all end up here
            // and are rethrown carrying only the message.
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Each call builds a fresh map from four enum codes; if two codes were equal, the later put
     * would win. Subclasses can override this to change the mapping.
     */
    protected Map<Integer, Class<? extends LineItem>> getItemRegistry() {
        return new HashMap<Integer, Class<? extends LineItem>>() {
            {
                put(ProductTypeEnum.REGULAR.getProductTypeCode(), RegularProductLineItem.class);
                put(ProductTypeEnum.PRILOG.getProductTypeCode(), PrilogProductLineItem.class);
                put(ProductTypeEnum.PREPAID_OUT.getProductTypeCode(),
                        PrepaidProductOutLineItem.class);
                put(ProductTypeEnum.PREPAID_IN.getProductTypeCode(),
                        PrepaidProductInLineItem.class);
            }
        };
    }

    // Unknown product types fall back to a regular line item.
    protected Class<? extends LineItem> getItem(final Integer productType) {
        return getItemRegistry().containsKey(productType) ? getItemRegistry().get(productType)
                : RegularProductLineItem.class;
    }
}
