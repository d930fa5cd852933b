/*
 * Lets callers obtain new RadioButton views from a single factory method.
 */
package hr.selsano.post.client.util;

import android.widget.RadioButton;

public interface UiComponentsFactory {
    RadioButton createRadioButton();
}
