package unnamed;

import java.net.ServerSocket;

import org.junit.Test;

public class LicenceOfflineTest {

    /** After the 31 days, a licence server that cannot be reached gives the connection message (code 21). */
    @Test
    public void unreachableServerEndsTheProgram() throws Exception {
        int closed;
        ServerSocket socket = new ServerSocket(0);
        closed = socket.getLocalPort();
        socket.close();
        LicenceTest.proxyTo(closed);
        String home = LicenceTest.newHome();
        LicenceTest.expiredRunEndsWith(LicenceTest.hostJad(home, closed), home, LicenceTest.NO_CONNECTION);
    }
}
