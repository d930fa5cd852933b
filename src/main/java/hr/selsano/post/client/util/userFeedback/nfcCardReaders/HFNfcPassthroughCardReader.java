/*
 * Card reader on top of AbstractCardReader whose read, dialog and prepare methods all have empty
 * bodies, so none of them ever applies the callback. Its only work is passing the injected context
 * to the superclass.
 */
package hr.selsano.post.client.util.userFeedback.nfcCardReaders;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.google.common.base.Predicate;
import com.google.inject.Inject;

import hr.taltalix.pos.domain.commons.cardReader.TrackDataStringWrapper;
import hr.selsano.post.client.util.userFeedback.cardReaders.AbstractCardReader;
import hr.selsano.post.client.util.userFeedback.cardReadersEvents.CardReadEvent;

public class HFNfcPassthroughCardReader extends AbstractCardReader {
    
    /**
     * Pass through reader constructor
     * @param context
     */
    @Inject
    public HFNfcPassthroughCardReader(Context context) {
	// The injected Android context is handed unchanged to AbstractCardReader.
	super(context);
    }


    @Override
    public void readCard(Predicate<TrackDataStringWrapper> callback, TextView cardID, Button okButton) {
    }


    @Override
    public void showDialog(Predicate<TrackDataStringWrapper> callback, Activity activity, Integer canceled, Integer error) {
    }


    @Override
    public void prepareCardRead(Predicate<TrackDataStringWrapper> callback, Activity activity, Integer canceled, Integer error, CardReadEvent cardReadEvent) {       
	
    }
}
