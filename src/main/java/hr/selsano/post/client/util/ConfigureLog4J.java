/*
 * Sets up log4j on Android so every level is written to a file under the app's private files
 * directory, flushed after each event.
 */
package hr.selsano.post.client.util;

import android.content.Context;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;

import org.apache.log4j.Level;

public class ConfigureLog4J {

	private static final int maxFileSize = 100 * 1024 * 1024;

	public static void configure(final Context context) {
		final String fileName = context.getFilesDir() + File.separator + ".logs" + File.separator + "post.log";
		final LogConfigurator logConfigurator = new LogConfigurator(fileName, Level.ALL);

		logConfigurator.setImmediateFlush(true);
		logConfigurator.setUseFileAppender(true);
		// Apache loggers are limited to errors, while Square loggers keep every level.
		logConfigurator.setLevel("org.apache", Level.ERROR);
		logConfigurator.setLevel("com.squareup", Level.ALL);
		logConfigurator.configure();

	}

}
