/*
 * Resolves localized strings and plurals from integer resource ids, optionally formatting them
 * with arguments.
 */
package hr.selsano.post.client.util;

public interface LocaleStringFactory {

    String fetchResource(Integer raw, Object... a);

    String fetchResource(Integer raw);

    String fetchPlural(Integer raw, Integer count);

    String fetchPlural(Integer raw, Integer count, Object... a);
}
