/*
 * Gson deserializer for menu grid entries, which dispatches on a string menu type code. If the
 * code is ITEM, it hands the JSON to a new ProductDeserializator, which then picks the concrete
 * Product subclass. Any other code is parsed straight into the class registered for it
 * (ProductGroup or TipItem).
 */
package hr.selsano.post.client.util.ProductTypes;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import hr.taltalix.pos.domain.commons.Product;
import hr.taltalix.pos.domain.commons.ProductGrid;
import hr.taltalix.pos.domain.commons.gsonHelper.AbstractDeserializator;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class ProductGridDeserializator extends AbstractDeserializator<ProductGrid> {

    @Override
    public ProductGrid deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try{

            JsonElement element = json.getAsJsonObject().get(getItemName(ProductGrid.class));
            // The lookup runs before the branch, but for ITEM its result (Product.class) goes
            // unused, because the branch below delegates instead. If the field is absent, element
            // is null and the getAsString call fails inside the try.
            Class<? extends ProductGrid> item = getItemRegistry().get(element.getAsString());
            if(element.getAsString().equals(MenuTypeEnum.ITEM.getMenuTypeCode())){
                // Delegation is needed because Product has several subclasses, selected by a
                // second, integer code.
                return new ProductDeserializator().deserialize(json,typeOfT,context);
            } else{
                return gson.fromJson(json, item);
            }

        }catch(Exception e){
            // As in ProductDeserializator, only the message of the original exception is passed
            // on.
            throw new RuntimeException(e.getMessage());
        }
    }

    protected Map<String,Class<? extends ProductGrid>> getItemRegistry(){
        return new HashMap<String, Class<? extends ProductGrid>>(){
            {
                put(MenuTypeEnum.ITEM.getMenuTypeCode(),Product.class);
                put(MenuTypeEnum.GROUP.getMenuTypeCode(),ProductGroup.class);
                put(MenuTypeEnum.TIP_PERCENT.getMenuTypeCode(),TipItem.class);
            }
        };
    }

}
