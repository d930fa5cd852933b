package hr.taltalix.pos.domain.commons.gsonHelper;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation which mark field which will be used as type indicator in json object.<br>
 * In json object this field in placed as first field and it will have value of Your object class simple name<br>
 * if You don't need this, than you must deserialize data manually
 * 
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface TypeIdentificator {

}
