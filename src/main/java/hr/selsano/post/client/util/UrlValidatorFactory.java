/*
 * Supplies an Apache Commons UrlValidator; ValidUrlTextWatcher asks for a new one on every edit.
 */
package hr.selsano.post.client.util;

import org.apache.commons.validator.routines.UrlValidator;

public interface UrlValidatorFactory {
    UrlValidator create();
}
