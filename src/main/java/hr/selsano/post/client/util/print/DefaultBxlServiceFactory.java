/*
 * Returns a newly constructed BxlService on every call and keeps no shared instance.
 */
package hr.selsano.post.client.util.print;

import com.bixolon.android.library.BxlService;

/**
 * Create new {@link BxlService} instance.
 */
public class DefaultBxlServiceFactory
        implements BxlServiceFactory
{
    @Override
    public BxlService create() { return new BxlService(); }
}
