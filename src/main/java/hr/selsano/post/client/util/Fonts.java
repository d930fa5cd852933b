/*
 * Bundled font choices, each mapped to the path of its font file under a fonts folder.
 */
package hr.selsano.post.client.util;

public enum Fonts {

	DROID_SANS_MONO("fonts/DroidSansMono.ttf"),
	ANONYMOUS("fonts/Anonymous_Pro.ttf"),
	FIRE_MONO("fonts/FiraMono-Regular.otf");
	
	private final String fontLocation;
	
	private Fonts(String fontLocation) {
		this.fontLocation = fontLocation;
	}
	
	public String getFontLocation() {
			return fontLocation;	
	}
	
}
