package HTTPClient;

import java.security.PrivilegedAction;

// Stores a new OracleSSLSocketFactoryImplProxy in the given OracleSSL instance.
// @return null
class OracleSSL$2 implements PrivilegedAction {
    private final OracleSSL oracleSSL;
    OracleSSL$2(OracleSSL oracleSSL) { this.oracleSSL = oracleSSL; }

    public Object run() {
        // An exception from the proxy constructor propagates out of run, and the factory is then
        // not set.
        OracleSSL.setSocketFactory(oracleSSL, new OracleSSLSocketFactoryImplProxy());
        return null;
    }
}
