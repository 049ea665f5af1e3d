package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import host.licence.LicenceServer;

public class LicenceViboTest {

    /**
     * VIBO mode: after the 31 days the check's fixed address, reached through the proxy setting,
     * refuses (code 10) and the program ends.
     */
    @Test
    public void refusalAtFixedAddressEndsTheProgram() throws Exception {
        LicenceTest.startStandIn();
        LicenceTest.expiredRunEndsWith("licence-vibo.jad", LicenceTest.newHome(), LicenceTest.REFUSED);
        assertEquals(1, LicenceServer.requests);
        assertEquals("http://wap.gateway.example/wml/vibo_s/uid.asp?12345", LicenceServer.lastTarget);
    }
}
