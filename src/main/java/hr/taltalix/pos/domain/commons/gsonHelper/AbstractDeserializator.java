/*
 * Base for Gson adapters that read and write one type: subclasses supply deserialize, while
 * serialize writes the object with a plain Gson instance. getItemName finds the field marked with
 * TypeIdentificator, and two enums map menu kinds and product kinds to their codes.
 */
package hr.taltalix.pos.domain.commons.gsonHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

public abstract class AbstractDeserializator<T> implements JsonDeserializer<T>, JsonSerializer<T> {
	
	/**
	 * Returned by getItemName when no declared field carries TypeIdentificator.
	 */
	protected String defaultIdentificator = "none";
	protected Gson gson;
	
	public AbstractDeserializator() {
		gson = new GsonBuilder().create();
    }

	/**
	 * Uses its own Gson, built with no adapters registered, instead of the context, so writing the
	 * same type does not call back into this adapter.
	 */
	@Override
	public JsonElement serialize(T src, Type typeOfSrc, final JsonSerializationContext context) {
		return gson.toJsonTree(src);
	}

	@Override
	public abstract T deserialize(JsonElement json, Type typeOfT,JsonDeserializationContext context) throws JsonParseException;

	/**
	 * Looks only at fields declared on clazz itself, not inherited ones, and returns the name of
	 * the first marked one in getDeclaredFields order.
	 */
	protected String getItemName(Class clazz) {
		String simpleName = defaultIdentificator;
		for( Field field: clazz.getDeclaredFields() ) {
			if( field.isAnnotationPresent(TypeIdentificator.class) ) {
				simpleName = field.getName();
				break;
			}
		}
		return simpleName;
	}

	public enum MenuTypeEnum {
		TIP_PERCENT("tip"),
		ITEM("item"),
		GROUP("group");

	    private String menuTypeCode;

		private MenuTypeEnum(String menuType) {
			this.menuTypeCode = menuType;
		}

		public String getMenuTypeCode() {
			return menuTypeCode;
		}
	    
	    
	}
	
	public enum ProductTypeEnum {
		PRILOG(-1),
		REGULAR(1),
		PREPAID_OUT(4),
		PREPAID_IN(3),
		PREPAID_PAKET(6);

	    private Integer productTypeCode;

		private ProductTypeEnum(Integer type) {
			this.productTypeCode = type;
		}
	    
		public Integer getProductTypeCode() {
			return productTypeCode;
		}
	    
	}

	
}
