/*
 * Looks for the file, parses it with Gson and reports every failure as an absent value, so callers
 * treat a missing file and a broken one the same way.
 */
package hr.selsano.post.client.util;

import android.os.Environment;

import com.google.common.base.Optional;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Reads the activation codes that are handed to a device as a file: a JSON map of android id to
 * licence code, named postActivationCode, in the download folder of external storage.
 */
public class ExternalConfiguraionLoader {

    public static final String ACTIVATION_CODE_FILE = "postActivationCode";

    /**
     * Class.toString() puts "class " before the name, and that whole string becomes the logger's
     * name.
     */
    private final Logger logger = LoggerFactory.getLogger(getClass().toString());

    public Optional<Map<String, String>> deserializeActCodeMap() {
        // Example: a storage root R gives the path R/download/postActivationCode.
        File file = new File(Environment.getExternalStorageDirectory() + "/download/", ACTIVATION_CODE_FILE);
        // A missing file, or a directory of that name, gives absent with no log entry.
        if (!file.isFile()) {
            return Optional.absent();
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            Map<String, String> codes = new Gson().fromJson(reader, new TypeToken<Map<String, String>>() {
            }.getType());
            // An empty file or the JSON literal null parses to null, which becomes absent.
            return Optional.fromNullable(codes);
        } catch (Exception e) {
            // Only the exception's message is logged, not its stack; try-with-resources closes the
            // reader in every case.
            logger.error("Activation codes not read: " + e.getMessage());
            return Optional.absent();
        }
    }
}
