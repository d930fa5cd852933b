/*
 * Immutable pair of a label and a listener; both values are fixed at construction and read back
 * through the getters, with no check for null.
 */
package hr.selsano.post.client.util.userFeedback;

import android.content.DialogInterface;

/**
 * A dialog button: its label and what a click on it does (the listener may be null).
 */
public class DialogButton {

    private final String label;
    private final DialogInterface.OnClickListener clickListener;

    public DialogButton(String label, DialogInterface.OnClickListener clickListener) {
        this.label = label;
        this.clickListener = clickListener;
    }

    public String getLabel() {
        return label;
    }

    public DialogInterface.OnClickListener getClickListener() {
        return clickListener;
    }
}
