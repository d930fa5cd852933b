/*
 * Exposes width, height and density values as integers.
 */
package hr.selsano.post.client.util;

public interface DisplayPreferences {

    Integer getWidth();

    Integer getHeight();

    Integer getDensity();

}
