/*
 * Holds a sifra and naziv pair read from JSON by Gson, with naziv shown by both screenDisplay and
 * toString.
 */
package hr.taltalix.pos.domain.commons;

import com.google.gson.annotations.SerializedName;

public class Prilog implements Displayable {

	@SerializedName("sifra")
	private String sifra;
	
	@SerializedName("naziv")
	private String naziv;

	public String getSifra() {
		return sifra;
	}

	public String getNaziv() {
		return naziv;
	}
	
	@Override
	public String screenDisplay() {
		return naziv;
	}
	
	@Override
	public String toString() {
		return screenDisplay();
	}
}
