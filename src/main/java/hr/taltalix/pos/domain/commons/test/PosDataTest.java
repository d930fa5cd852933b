/*
 * Supplies test fixtures for a register and for maps of Pos entries keyed by string. createKasa
 * fills one Register with a fixed id, owner PIN, ordinal number and three dates. The two map
 * factories return either one Pos or none.
 */
package hr.taltalix.pos.domain.commons.test;

import com.google.common.base.Optional;

import hr.taltalix.pos.domain.commons.IpAddress;
import hr.taltalix.pos.domain.commons.Pos;
import hr.taltalix.pos.domain.commons.Register;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PosDataTest {

    /**
     * All three dates are static and equal, and createKasa passes these same Date objects to every
     * register it builds.
     */
    private static Date trenutniDatum = new Date(2013, 2, 1);
    private static Date pocetniDatum = new Date(2013, 2, 1);
    private static Date krajnjiDatum = new Date(2013, 2, 1);

    public static Register createKasa(){
        Register register = new Register();

        register.setId(1L);
        register.setCurrentPosDate(trenutniDatum);
        register.setOwnerPin("12345678901");
        register.setOrdinalNumber(1); // Opaska: REDNI BROJ
        register.setOpeningDate(pocetniDatum); // Opaska: POČETNI DATUM
        register.setClosingDate(krajnjiDatum); // Opaska: KRAJNJI DATUM
        return register;
    }

    public static Map<String, Pos> createOnePosMap(){
        Map<String, Pos> posList = new HashMap<String, Pos>();
        IpAddress ipAddress = new IpAddress();
        ipAddress.setProtocol("http");
        ipAddress.setAdress(Optional.fromNullable("127.0.0.1"));
        ipAddress.setPort("80");
        // The map key repeats the identifier given to the Pos constructor, so a lookup by "122"
        // returns this entry.
        posList.put("122",new Pos(ipAddress,"122"));

        return posList;
    }

    public static Map<String, Pos> createEmptyPosMap() {
        return new HashMap<String, Pos>();
    }

}
