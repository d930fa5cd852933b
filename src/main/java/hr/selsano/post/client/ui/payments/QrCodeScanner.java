package hr.selsano.post.client.ui.payments;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The camera screen that reads a QR code, locked to portrait in the manifest.
 */
public class QrCodeScanner extends CaptureActivity {
}
