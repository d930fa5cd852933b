/*
 * Splits text around its first <qr>…</qr> pair into the text before, the QR payload and the text
 * after.
 */
package hr.selsano.post.client.util.print;

import com.google.common.base.Optional;
import com.google.common.base.Strings;

import hr.selsano.post.client.util.Triplet;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class QrCodeParser {

    @Inject
    public QrCodeParser() {}

    public Optional<Triplet<String, String, String>> parseOptionalQrCode(String qrCodeContent) {
        if (Strings.isNullOrEmpty(qrCodeContent)) {
            return Optional.absent();
        }

        // DOTALL lets every group span newlines and matches() needs the whole input to fit, so
        // "a<qr>x</qr>b" gives ("a","x","b") while untagged text returns absent.
        Pattern p = Pattern.compile("(.*?)<qr>(.*?)</qr>(.*?)", Pattern.DOTALL | Pattern.MULTILINE);
        Matcher m = p.matcher(qrCodeContent);
        if (m.matches()) {
            String before = m.group(1);
            String qrCodeToPrint = m.group(2);
            String after = m.group(3);
            return Optional.of(new Triplet<>(before, qrCodeToPrint, after));
        }

        return Optional.absent();
    }
}
