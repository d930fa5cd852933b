/*
 * Checks the text of a field after each edit, using a UrlValidator newly obtained from the
 * factory. A string that fails posts the shared INVALID_URL event on the EventBus. A string that
 * passes enables the ping button, but only if one was registered through setPosPingButton.
 */
package hr.selsano.post.client.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

import com.google.common.eventbus.EventBus;

import hr.selsano.post.client.util.events.SyncTaskException;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ValidUrlTextWatcher implements TextWatcher {

    /**
     * This one instance is posted for every invalid edit, so subscribers receive the same object
     * each time.
     */
    public static final SyncTaskException INVALID_URL = SyncTaskException.create("Invalid URL.");
    private Button pingPosButton;
    private final UrlValidatorFactory urlValidatorFactory;
    private final EventBus eventBus;

    @Inject
    public ValidUrlTextWatcher(UrlValidatorFactory urlValidatorFactory, EventBus eventBus) {
        this.urlValidatorFactory = urlValidatorFactory;
        this.eventBus = eventBus;
    }

    public void setPosPingButton(Button pingPosButton) {
        this.pingPosButton = pingPosButton;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (!urlValidatorFactory.create().isValid(editable.toString())) {
            eventBus.post(INVALID_URL);
        } else {
            // While no button is registered, a valid URL changes nothing visible here.
            if (pingPosButton != null) {
                pingPosButton.setEnabled(true);
            }
        }
    }
}
