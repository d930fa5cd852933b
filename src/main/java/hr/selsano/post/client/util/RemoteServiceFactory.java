/*
 * Source of PostService clients; an absent Optional means none could be built.
 */
package hr.selsano.post.client.util;

import com.google.common.base.Optional;

import hr.selsano.post.client.PostService;

public interface RemoteServiceFactory {

    Optional<PostService> newPostService();

}
