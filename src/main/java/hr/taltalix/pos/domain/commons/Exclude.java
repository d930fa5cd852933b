/*
 * Field-level marker annotation with no members, kept at runtime so reflection can find it on
 * fields.
 */
package hr.taltalix.pos.domain.commons;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Exclude {
}
