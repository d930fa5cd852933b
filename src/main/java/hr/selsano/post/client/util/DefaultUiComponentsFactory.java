/*
 * Creates radio buttons bound to the injected Context; as a singleton, one instance and its
 * Context are shared by every caller.
 */
package hr.selsano.post.client.util;

import android.content.Context;
import android.widget.RadioButton;

import com.google.inject.Inject;

import javax.inject.Singleton;

@Singleton
public class DefaultUiComponentsFactory implements UiComponentsFactory {

    private final Context context;

    @Inject
    public DefaultUiComponentsFactory(Context context){
        this.context = context;
    }

    @Override
    public RadioButton createRadioButton(){
        return new RadioButton(context);
    }

}
