/*
 * Builds a PostService client aimed at the stored POS server address, using the injected
 * DynamicServiceFactory to create the REST proxy. When no address is stored, it shows an error to
 * the user and returns an absent Optional instead of throwing.
 */
package hr.selsano.post.client.util;

import com.google.common.base.Optional;

import hr.selsano.post.client.PostService;
import hr.selsano.post.client.R;
import hr.selsano.post.client.util.userFeedback.UserFeedback;

import javax.inject.Inject;

public class PostServiceFactory implements RemoteServiceFactory {

    private final DynamicServiceFactory dynamicServiceFactory;

    private final LocaleStringFactory localeStringFactory;

    private final PosPreferences posPreferences;

    private final UserFeedback userFeedback;

    @Inject
    public PostServiceFactory(DynamicServiceFactory dynamicServiceFactory, LocaleStringFactory localeStringFactory,
                              PosPreferences posPreferences, UserFeedback userFeedback) {
        this.dynamicServiceFactory = dynamicServiceFactory;
        this.localeStringFactory = localeStringFactory;
        this.posPreferences = posPreferences;
        this.userFeedback = userFeedback;

    }

    @Override
    public Optional<PostService> newPostService() {
        if (posPreferences.getPosAndroidIpAddress().isPresent()) {
            String ipAddress = posPreferences.getPosAndroidIpAddress().get();
            // The stored address becomes the endpoint root, and createService builds the proxy
            // with full request logging.
            return Optional.of(dynamicServiceFactory.createService(ipAddress, PostService.class));
        } else {
            userFeedback.error(R.string.error_invalid_ip_address);
            // Callers must check isPresent; the error message has already been shown at this
            // point.
            return Optional.absent();
        }
    }

}
