/*
 * Wraps an injected Android context to build explicit intents for activity classes, attach
 * serializable extras under given keys, start them, and read extras back. The clear-stack variants
 * add FLAG_ACTIVITY_CLEAR_TOP. With that flag, an existing instance of the target activity in the
 * task is brought forward and the activities above it are finished.
 */
package hr.selsano.post.client.util;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import java.io.Serializable;
import java.util.Map;

public class DefaultIntentFactory implements IntentFactory {

	/**
	 * The same context both builds the intents and starts them, so every activity launch goes
	 * through it.
	 */
	private final Context context;

	@Inject
	public DefaultIntentFactory(final Context context) {
		this.context = context;
	}

	@Override
	public Intent createIntent(final Class clazz) {
		return new Intent(context, clazz);
	}

	@Override
	public void startActivityFromIntent(final Intent intent) {
		context.startActivity(intent);
	}

	@Override
	public <T> Intent createIntentParametrized(final Class clazz, final Map<String, T> params) {
		// Each map value is cast to Serializable; a value of another type fails here with a
		// ClassCastException at runtime.
		final Intent intent = createIntent(clazz);
		for (final String key : params.keySet()) {
			intent.putExtra(key, (Serializable) params.get(key));
		}
		return intent;
	}

	@Override
	public <V1 extends Serializable> Intent createIntentParametrized(final Class clazz, String key1, final V1 param1) {
		final Intent intent = createIntent(clazz);
		intent.putExtra(key1, param1);

		return intent;
	}

	@Override
	public <V1 extends Serializable, V2 extends Serializable> Intent createIntentParametrized(final Class clazz, String key1, final V1 param1, final String key2,
	                                                                                         final V2 param2) {
		final Intent intent = createIntent(clazz);
		intent.putExtra(key1, param1);
		intent.putExtra(key2, param2);

		return intent;
	}

	@Override
	public <V1 extends Serializable, V2 extends Serializable, V3 extends Serializable> Intent
		createIntentParametrized(final Class clazz, String key1, final V1 param1, final String key2,
		                         final V2 param2, String key3, final V3 param3) {
		final Intent intent = createIntent(clazz);
		intent.putExtra(key1, param1);
		intent.putExtra(key2, param2);
		intent.putExtra(key3, param3);

		return intent;
	}

	@Override
	public <V1 extends Serializable, V2 extends Serializable, V3 extends Serializable, V4 extends Serializable> Intent
		createIntentParametrized(final Class clazz, String key1, final V1 param1, final String key2,
		                         final V2 param2, String key3, final V3 param3, final String key4, final V4 param4) {
		final Intent intent = createIntent(clazz);
		intent.putExtra(key1, param1);
		intent.putExtra(key2, param2);
		intent.putExtra(key3, param3);
		intent.putExtra(key4, param4);

		return intent;
	}

	@Override
	public void goToActivity(final Class clazz) {
		Intent intent = new Intent(context, clazz);
		context.startActivity(intent);
	}

	@Override
	public void goToActivityClearActivityStack(final Class clazz) {
		Intent intent = new Intent(context, clazz);
		// With CLEAR_TOP, a target activity already in the task is reused and everything above it
		// is finished, instead of a new copy being stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	@Override
	public void goToIntentActivityClearActivityStack(final Intent intent) {
		// The flag is added to the caller's own intent object, so the passed intent is changed as
		// a side effect.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	@Override
	public <T extends Serializable> T loadExtra(final Intent intent, final String key) {
		// Unchecked cast: the caller picks T. A stored extra of another type fails with
		// ClassCastException where the result is assigned, and a missing key gives null.
		return (T) intent.getSerializableExtra(key);
	}


}
