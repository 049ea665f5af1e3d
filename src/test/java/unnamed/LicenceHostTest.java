package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import host.licence.LicenceServer;

public class LicenceHostTest {

    /** HOST mode: after the 31 days the server at auth-value refuses (code 10) and the program ends. */
    @Test
    public void refusalAtAuthValueEndsTheProgram() throws Exception {
        int port = LicenceTest.startStandIn();
        String home = LicenceTest.newHome();
        LicenceTest.expiredRunEndsWith(LicenceTest.hostJad(home, port), home, LicenceTest.REFUSED);
        assertEquals(1, LicenceServer.requests);
        assertEquals("/licence", LicenceServer.lastTarget);
    }
}
