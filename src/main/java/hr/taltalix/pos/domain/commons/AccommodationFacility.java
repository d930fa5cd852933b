/*
 * A persistent, displayable facility with an identifier, a name and a list of units that
 * persistence operations cascade to; it displays as "identifier - name".
 */
package hr.taltalix.pos.domain.commons;

import com.google.common.collect.Lists;

import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.OneToMany;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

public class AccommodationFacility extends AbstractPersistentObject implements Displayable {

    public static final String IDENTIFIER = "IDENTIFIER";
    public static final String NAME = "NAME";

    @NotNull
    @Size(min = 2)
    private String identifier;

    @NotNull
    @Size(min = 2)
    private String name;

    @OneToMany(cascade = CascadeType.ALL)
    @NotNull
    private List<AccommodationFacilityUnit> accommodationFacilityUnits = Lists.newArrayList();

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<AccommodationFacilityUnit> getAccommodationFacilityUnits() {
        return accommodationFacilityUnits;
    }

    public void setAccommodationFacilityUnits(List<AccommodationFacilityUnit> accommodationFacilityUnits) {
        this.accommodationFacilityUnits = accommodationFacilityUnits;
    }

    @Override
    public String toString() {
        return screenDisplay();
    }

    @Override
    public String screenDisplay() {
        // Example: identifier "A1" and name "Hotel" give "A1 - Hotel", and a null field prints as
        // "null". toString returns the same text.
        return String.format("%s - %s", identifier, name);
    }

}
