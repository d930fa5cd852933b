/*
 * Creates a PingStatus for tests from a fixed IP address string and two fixed version strings, in
 * that constructor order.
 */
package hr.taltalix.pos.domain.commons.test;

import hr.taltalix.pos.domain.commons.PingStatus;

public class PingStatusDataTest {

    public static PingStatus newTestPingStatus(){
        String ip = "10.168.2.71";
        String htmlVersion = "1.0.3";
        String jdbVersion = "9.2.1";

        return new PingStatus(ip, htmlVersion, jdbVersion);
    }

}
