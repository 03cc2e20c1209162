package HTTPClient;

import java.security.PrivilegedAction;

/*
 * Utility class for <code>OracleSSL</code>.
 */

// @return Object a new OracleSSLCredentialProxy instance.
class OracleSSL$1 implements PrivilegedAction {
    private final OracleSSL oracleSSL;
    OracleSSL$1(OracleSSL oracleSSL) { this.oracleSSL = oracleSSL; }

    /**
     * Builds the proxy through its default constructor. This throws OptionalClassProxyException if
     * the proxy is invalid.
     */
    public Object run() {
        return new OracleSSLCredentialProxy();
    }
}
