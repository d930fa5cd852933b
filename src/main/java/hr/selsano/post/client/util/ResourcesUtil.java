/*
 * Static helpers that load classpath resources, files and streams as text, decoding with UTF-8
 * throughout.
 */
package hr.selsano.post.client.util;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.io.ByteSource;
import com.google.common.io.CharSource;
import com.google.common.io.Files;
import com.google.common.io.Resources;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ResourcesUtil {
    public static InputStream getStreamFromStringPath(final Class loaderClass, final String streamPath) {
        // Resolves the path relative to the class's package unless it starts with a slash, and
        // returns null when nothing is found.
        return loaderClass.getResourceAsStream(streamPath);
    }

    public static String getResourceToString(String resourceName) throws IOException {
        // Guava looks the name up through the context class loader and throws
        // IllegalArgumentException if the resource is missing.
        final CharSource resourceCharSource = Resources.asCharSource(Resources.getResource(resourceName), Charsets.UTF_8);
        final StringBuilder builder = new StringBuilder();
        resourceCharSource.copyTo(builder);
        return builder.toString();
    }

    /**
     * Uses Guava's {@link com.google.common.io.Files#toString} to retrieve file contents as a String.
     *
     * @param filepath path of the file to convert
     * @return String representation of the file
     */
    public static String getFileContents(String filepath) {
        Preconditions.checkNotNull(filepath, "Unable to retrieve text from null.");
        String fileContent = "";

        File file = new File(filepath);
        try {
            fileContent =  Files.toString(file, Charsets.UTF_8);
            // An empty file is rejected as well; this exception is not an IOException, so it
            // passes the catch unchanged.
            if(Strings.isNullOrEmpty(fileContent)) {
                throw new IllegalArgumentException("Invalid file path. File content NULL or EMPTY.");
            }
        } catch (IOException e) {
            e.printStackTrace();
            // I/O failures are printed and turned into an unchecked IllegalArgumentException.
            throw new IllegalArgumentException("File loading exception. Invlid file path.");
        }
        return fileContent;
    }

    public static String streamToString(InputStream inputStream) throws IOException {

        final InputStream finalSource = inputStream;
        // openStream hands back the caller's stream itself, and read closes what it opens, so the
        // given stream is consumed and closed and cannot be read again.
        final ByteSource byteSource = new ByteSource() {
            @Override
            public InputStream openStream() throws IOException {
                return finalSource;
            }
        };
        CharSource input = byteSource.asCharSource(Charsets.UTF_8);
        return input.read();
    }
}
