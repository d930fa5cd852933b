/*
 * Takes card data that arrives as text in a view and wraps it as TrackDataPassThrough, with the
 * text as the middle argument and empty strings on either side, for the caller's predicate.
 * readCard masks the view and wires three listeners. OK submits the current text and a long press
 * clears it. Every text change submits automatically when the text ends in a newline, and enables
 * OK once it reaches 7 characters. Both submit paths build the wrapper the same way, so a
 * newline-terminated read keeps its newline in the value.
 */
package hr.selsano.post.client.util.userFeedback.nfcCardReaders;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.common.base.Predicate;

import hr.taltalix.pos.domain.commons.cardReader.TrackDataPassThrough;
import hr.taltalix.pos.domain.commons.cardReader.TrackDataStringWrapper;
import hr.selsano.post.client.util.userFeedback.cardReaders.AbstractCardReader;
import hr.selsano.post.client.util.userFeedback.cardReadersEvents.CardReadEvent;

import java.util.regex.Pattern;

import javax.inject.Inject;

public class PassThroughNfcCardReader extends AbstractCardReader {
    
    /**
     * Pass through reader constructor
     * @param context
     */
    @Inject
    public PassThroughNfcCardReader(Context context) {
	super(context);
    }


    /**
     * Read card
     * @param callback
     * @param cardData
     * @param okButton
     */
    @Override
    public void readCard(final Predicate<TrackDataStringWrapper> callback, final TextView cardData, final Button okButton) {

	// The multi-line flag lets the view hold the newline the text watcher looks for; adding the
	// flags matches OR-ing them because they occupy separate bits.
	cardData.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE+InputType.TYPE_TEXT_VARIATION_PASSWORD+InputType.TYPE_CLASS_TEXT); // password (hidden)
	cardData.setRawInputType(InputType.TYPE_NULL); // hides on screen keyboard
	// Manual submit sends whatever text is present with no newline check, so short or partial
	// input goes through once OK is enabled.
	okButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		String passThroughValue = cardData.getText().toString();
		// apply
		callback.apply(new TrackDataStringWrapper(new TrackDataPassThrough("", passThroughValue, "")));
	    }
	});
	
	cardData.setOnLongClickListener(new View.OnLongClickListener() {
	    @Override
	    public boolean onLongClick(View v) {
		// Returns false on empty text so the long press is not consumed; otherwise it clears and
		// consumes it. Clearing fires onTextChanged with empty input, which neither submits nor
		// enables OK.
		if(cardData.getText().toString().equals("")) {
		    return false;
		} else {
		    cardData.setText("");
		    return true;
		}
	    }
	});
	
	cardData.addTextChangedListener(new TextWatcher() {
	    
            @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count) {		
		// Runs on every edit. For example, "1234567\n" (8 characters) both submits and enables OK,
		// and any later edit whose text still ends in a newline submits again.
		String input = s.toString();
		// a trailing newline marks a complete read
		if(isPaycardIdValid(input)) {
		    // apply
		    callback.apply(new TrackDataStringWrapper(new TrackDataPassThrough("", input, "")));
		}
		// Seven or more characters enable OK, and nothing here disables it again when the text
		// shrinks, for example after a long-press clear.
		if(input.length()>=7) {
		    okButton.setEnabled(true);
		}
	    }
            
            @Override
	    public void afterTextChanged(Editable s) {
	    }

            @Override
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	    }
	});
	
    }
    
        private boolean isPaycardIdValid(String str) {
    	
            // Matches only text ending in a newline: "abc\n" matches, while "abc" and "a\nb" do
            // not. Because find can start mid-string, "a\nb\n" also matches. The pattern is
            // compiled again on every call.
            return Pattern.compile(".*?[\\n]$").matcher(str).find();
        }

  
    @Override
    public void prepareCardRead(Predicate<TrackDataStringWrapper> callback, Activity activity, Integer canceled, Integer error, CardReadEvent cardReadEvent) {       
	// Only the event reaches the superclass nfcCardRead; the other arguments are not used.
	nfcCardRead(cardReadEvent);
    }


    /**
     * Empty, so this reader shows no dialog.
     */
    @Override
    public void showDialog(Predicate<TrackDataStringWrapper> callback, Activity activity, Integer canceled, Integer error) {
    }
    
    
 
}
