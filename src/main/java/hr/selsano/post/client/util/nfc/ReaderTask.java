/*
 * Extracts the payload of an external-type record from NFC NDEF messages and returns it after
 * decryption by the injected Cryptography.
 */
package hr.selsano.post.client.util.nfc;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.os.Parcelable;

import hr.selsano.post.client.util.cryptography.Cryptography;

import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReaderTask {

    private final Logger logger = LoggerFactory.getLogger(getClass());
    private final Cryptography cryptography;

    private ReaderTask(Cryptography cryptography) {
        this.cryptography = cryptography;
    }

    public static ReaderTask newInstance(Cryptography cryptography) {
        return new ReaderTask(cryptography);
    }

    /**
     * Each parcelable must be an NdefMessage, or the cast throws ClassCastException. Every record
     * of every message is scanned, and each external-type record overwrites payload, so the last
     * one wins. If there is no such record, or the input is null, decrypt receives null.
     */
    public String execute(Parcelable[] rawMessages) {
        String payload = null;
        // parse
        NdefMessage[] msgs = null;
        if (rawMessages != null) {
            msgs = new NdefMessage[rawMessages.length];
            for (int i = 0; i < rawMessages.length; i++) {
                msgs[i] = (NdefMessage) rawMessages[i];
            }
        }

        if (msgs != null) {
            for (NdefMessage currentNdefMsg : msgs) {

                NdefRecord[] ndefRecords = currentNdefMsg.getRecords();
                if (ndefRecords != null) {
                    for (NdefRecord currentNdefRecord : ndefRecords) {

                        if (currentNdefRecord.getTnf() == NdefRecord.TNF_EXTERNAL_TYPE) {
                            // The payload bytes are decoded as UTF-8 before they are passed to
                            // decrypt.
                            payload = new String(currentNdefRecord.getPayload(), Charset.forName("UTF-8"));
                            logger.info("PAYLOAD: external-type record read");
                        }

                    }
                }
            }
        }

        return cryptography.decrypt(payload);
    }

}
