/*
 * Builds Intents and starts activities, and defines the string keys under which extras are stored.
 * Extras go in as pairs of a processing id and a Serializable value, with overloads for one to
 * four pairs and one taking a map. loadExtra reads a value back by the same id, so sender and
 * receiver must use matching keys. Navigation is offered either plain or with the activity stack
 * cleared.
 */
package hr.selsano.post.client.util;

import android.content.Intent;

import java.io.Serializable;
import java.util.Map;

public interface IntentFactory {

    /**
     * Extra keys: a value stored under one of these processing ids is read back with loadExtra and
     * the same key.
     */
    public static final String ORDER = "ORDER";

    public static final String CASHIER = "CASHIER";

    public static final String RECEIPT = "RECEIPT";

    public static final String ERROR_CONTENT = "ERROR_CONTENT";

    public static final String TIP_PERCENTAGE = "TIP_PERCENTAGE";

    public static final String EVENT_NAME = "TABLE_NUMBER";

    public static final String TAB_NAME = "TAB_NAME";

    public static final String DEFAULT_TAB = "TAB";

    public static final String ERROR_DETAILS = "ERROR_DETAILS";

    public static final String PAYMENT = "PAYMENT";

    Intent createIntent(Class destination);

    void goToActivityClearActivityStack(Class clazz);

    void goToIntentActivityClearActivityStack(Intent clazz);

    void goToActivity(Class clazz);

    void startActivityFromIntent(Intent intent);

    <A extends Serializable> Intent createIntentParametrized(Class destination, String processingId, A object);

    <T> Intent createIntentParametrized(Class destination, Map<String, T> filter);

    <T extends Serializable> T loadExtra(Intent data, String processingId);

    <A extends Serializable, B extends Serializable> Intent createIntentParametrized(Class destination, String processingId1, A object1, String processingId2, B object2);

    <A extends Serializable, B extends Serializable, C extends Serializable> Intent createIntentParametrized(Class destination, String processingId1, A object1, String processingId2, B object2, String processingId3, C object3);

    <A extends Serializable, B extends Serializable, C extends Serializable,D extends Serializable> Intent createIntentParametrized(Class destination, String processingId1, A object1, String processingId2, B object2, String processingId3, C object3, String processingId4, D object4);
}
