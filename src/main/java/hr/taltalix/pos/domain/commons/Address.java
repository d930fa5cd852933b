/*
 * A persistent, displayable address with a name, a street name and a code read from the JSON key
 * "ojSifra". It displays as "name, streetName".
 */
package hr.taltalix.pos.domain.commons;

import com.google.gson.annotations.SerializedName;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

public class Address extends AbstractPersistentObject implements Displayable {

	public static final String NAME_NAME = "name";
    public static final String NAME = "NAME";
    public static final String STREET_NAME_NAME = "streetName";
	public static final String STREET_NAME = "STREET_NAME";

    @SerializedName(NAME_NAME)
	@Basic
    @Column(name = NAME, nullable = false)
    @NotNull
    @Size(min = 2)
    private String name;

	@SerializedName(STREET_NAME_NAME)
	@Basic
	@Column(name = STREET_NAME, nullable = false, unique = true)
	@NotNull
	@Size(min = 2)
	private String streetName;

	/**
	 * ojSifra has a getter but no setter or validation constraints.
	 */
	@SerializedName("ojSifra")
	private String ojSifra;

	public String getStreetName() {
		return streetName;
	}

	public void setStreetName(String streetName) {
		this.streetName = streetName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOjSifra() {
		return ojSifra;
	}

	@Override
	public String toString() {
		return screenDisplay();
	}

	@Override
	public String screenDisplay() {
		// Example: name "Dom" and street "Ilica 1" give "Dom, Ilica 1"; toString returns the same.
		return name + ", " + streetName;
	}
}
