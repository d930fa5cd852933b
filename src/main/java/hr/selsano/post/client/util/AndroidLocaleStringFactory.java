/*
 * Resolves localized strings and plural forms from the Android resources of the injected context,
 * with one instance per context. Each call fetches Resources anew, so results follow the context's
 * current configuration.
 */
package hr.selsano.post.client.util;

import android.content.Context;
import android.content.res.Resources;

import javax.inject.Inject;

import roboguice.inject.ContextSingleton;

@ContextSingleton
public class AndroidLocaleStringFactory implements LocaleStringFactory {

	private final Context ctx;

	@Inject
	public AndroidLocaleStringFactory(Context ctx) {
		this.ctx = ctx;
	}

	@Override
	public String fetchResource(Integer id) {
		Resources res = ctx.getResources();
		return res.getString(id);
	}

	@Override
	public String fetchResource(Integer id, Object... parm) {
		Resources res = ctx.getResources();
		return res.getString(id, parm);
	}

	@Override
	public String fetchPlural(Integer id, Integer quantity) {
		Resources res = ctx.getResources();
		return res.getQuantityString(id, quantity);
	}

	@Override
	public String fetchPlural(Integer id, Integer quantity, Object... parm) {
		Resources res = ctx.getResources();
		return res.getQuantityString(id, quantity, parm);
	}

}
