package HTTPClient;

import java.io.File;
import java.security.PrivilegedAction;

// Returns the last modified time associated with the file at location <code>loc</code>.
class OracleSSL$4 implements PrivilegedAction {
    private final String loc;
    private final OracleSSL oracleSSL;
    OracleSSL$4(OracleSSL oracleSSL, String loc) { this.oracleSSL = oracleSSL; this.loc = loc; }

    public Object run() {
        // File.lastModified returns 0 both for a missing file and on an I/O error, so 0 cannot
        // tell these apart.
        Long l = new java.lang.Long(new File(this.loc).lastModified());
        return l;
    }
}
