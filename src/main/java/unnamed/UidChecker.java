package unnamed;

import au.Authorize;

/**
 * UID checker class.
 */
public final class UidChecker {

    public static int checkUid(String uid) {
        int result = 21;
        String console = Authorize.httpRequest(new StringBuffer().append("http://wap.gateway.example/wml/vibo_s/uid.asp?").append(uid).toString(), 0, 0);
        if(console == null) {
            return 21;
        }

        switch(console.charAt(0)) {
        case '\0':
            result = 2;
            break;
        case '\u0001':
            result = 10;
            break;
        default:
            return result;
        }

        return result;
	}
}
