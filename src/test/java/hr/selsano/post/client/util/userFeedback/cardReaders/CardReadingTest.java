/*
 * Tests card reading in two ways: the injected CardReader through its input dialog, with and
 * without a stored reverse chunk size, and MsrCardPartnertechParser splitting a raw swipe into its
 * tracks. editText and find locate the dialog's input field by walking its view tree, so no view
 * id is needed.
 */
package hr.selsano.post.client.util.userFeedback.cardReaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.inject.Injector;

import hr.selsano.post.client.AppRun;
import hr.selsano.post.client.util.MsrCardPartnertechParser;
import hr.selsano.post.client.util.PosPreferences;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class CardReadingTest {

    /**
     * The card reader the program injects (the keyboard reader's dialog here) hands on the track data as read
     * with chunk size 0, and with the chunks in reverse order with the size stored in the preferences.
     */
    @Test
    public void trackDataIsReversedInChunksOfTheStoredSize() throws Exception {
        Activity activity = AppRun.launch();
        Injector injector = RoboGuice.getInjector(activity);
        List<String> read = new ArrayList<>();

        // The callback collects track 2 of each read into read.
        injector.getInstance(CardReader.class).readCard(track -> read.add(track.getMsrTrack2()), activity, null);
        Dialog dialog = AppRun.awaitDialog();
        // The trailing newline completes the input. idleMainLooper then runs the posted callback
        // before the assertion.
        editText(dialog).setText("0123ABCD\n");
        ShadowLooper.idleMainLooper();
        // With the default chunk size of 0, the data is passed on unchanged.
        assertEquals(List.of("0123ABCD"), read);
        assertFalse(dialog.isShowing());

        // With size 4, "0123ABCD" splits into "0123" and "ABCD", which are reversed to "ABCD0123".
        injector.getInstance(PosPreferences.class).setCardReaderReverseChunkSize(4);
        injector.getInstance(CardReader.class).readCard(track -> read.add(track.getMsrTrack2()), activity, null);
        AlertDialog second = (AlertDialog) AppRun.awaitDialog();
        EditText input = editText(second);
        input.setText("012345");
        // The positive button is disabled for "012345" and enabled for "0123ABCD "; the trailing
        // space does not reach the result.
        assertFalse(second.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        input.setText("0123ABCD ");
        assertTrue(second.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        second.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("0123ABCD", "ABCD0123"), read);
    }

    /** A Partnertech swipe: track 1 between a leading % and ?, track 2 after ;, track 3 after +; a track the next swipe lacks is empty. */
    @Test
    public void partnertechSwipeIsSplitIntoItsTracks() {
        MsrCardPartnertechParser parser = new MsrCardPartnertechParser();
        // Example: the text between % and ? is track 1, the text after ; up to ? is track 2, and
        // the text after + up to ? is track 3.
        parser.parse("%B4000001234^HORVAT/IVA^2512?;4000001234=2512?+77123?");
        assertEquals(List.of("B4000001234^HORVAT/IVA^2512", "4000001234=2512", "77123"),
                List.of(parser.getTrack1Content(), parser.getTrack2Content(), parser.getTrack3Content()));

        // Because % is not the first character, track 1 comes out empty, and the missing third
        // track is also empty.
        parser.parse("x%B1?;55?");
        assertEquals(List.of("", "55", ""),
                List.of(parser.getTrack1Content(), parser.getTrack2Content(), parser.getTrack3Content()));
    }

    private static EditText editText(Dialog dialog) {
        return find(dialog.getWindow().getDecorView());
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null if there is none.
     */
    private static EditText find(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = find(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
