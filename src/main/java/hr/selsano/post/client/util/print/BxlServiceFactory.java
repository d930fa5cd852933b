/*
 * Supplies BxlService instances, so that each connection can obtain a fresh one.
 */
package hr.selsano.post.client.util.print;

import com.bixolon.android.library.BxlService;

/**
 * Create {@link BxlService}.
 */
public interface BxlServiceFactory {
    BxlService create();
}
