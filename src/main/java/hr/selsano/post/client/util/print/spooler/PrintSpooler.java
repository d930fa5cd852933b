/*
 * Singleton holding pending string print jobs in a concurrent set. StringPrintJob does not
 * override equals, so jobs are matched by identity: remove needs the same instance, and adding it
 * twice keeps one entry.
 */
package hr.selsano.post.client.util.print.spooler;

import com.google.common.collect.Sets;
import com.google.inject.Inject;

import java.util.Collections;
import java.util.Set;

import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class PrintSpooler {

	protected final Logger logger = LoggerFactory.getLogger(getClass().toString());

	@Inject
	public PrintSpooler() {
	}

	private final Set<StringPrintJob> printJobs = Sets.newConcurrentHashSet();

	/**
	 * Returns a read-only live view, so later adds and removes show through it.
	 */
	public synchronized Set<StringPrintJob> getPrintJobs() {
		return Collections.unmodifiableSet(printJobs);
	}

	public synchronized void removeGeneralPrintJob(StringPrintJob job) {
		printJobs.remove(job);
	}

	public synchronized void addGeneralPrintJob(StringPrintJob job) {
		printJobs.add(job);
	}

}
