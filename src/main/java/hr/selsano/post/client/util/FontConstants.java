/*
 * Shared text sizes, which the table factory applies as scaled-pixel sizes.
 */
package hr.selsano.post.client.util;

public class FontConstants {

    public static final long TEXT_SIZE = 18;
    public static final long TITLE_SIZE = 40;
    public static final long LABEL_SIZE = 20;

}
