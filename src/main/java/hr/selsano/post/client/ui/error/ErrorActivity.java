/*
 * Shows an error screen whose title and message come from the ERROR_CONTENT and ERROR_DETAILS
 * extras of the launching intent, read through the injected intent factory.
 */
package hr.selsano.post.client.ui.error;

import android.os.Bundle;
import android.widget.TextView;

import hr.selsano.post.client.R;
import hr.selsano.post.client.RoboCustomActivity;
import hr.selsano.post.client.util.IntentFactory;

import javax.inject.Inject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.error_layout)
public class ErrorActivity extends RoboCustomActivity {

    @InjectView(R.id.error_title)
    private TextView errorTitle;
    @InjectView(R.id.error_message)
    private TextView errorMessage;

    private IntentFactory intentFactory;

    @Inject
    @Override
    public void setIntentFactory(IntentFactory intentFactory) {
        this.intentFactory = intentFactory;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both casts assume the extras were stored as strings; an extra of another type would
        // throw ClassCastException here.
        String title = (String) intentFactory.loadExtra(getIntent(), "ERROR_CONTENT");
        String details = (String) intentFactory.loadExtra(getIntent(), "ERROR_DETAILS");
        errorTitle.setText(title);
        errorMessage.setText(details);
    }
}
