package HTTPClient;

import java.security.PrivilegedAction;

import javax.net.ssl.SSLSocketFactory;

// @return Object the cipher suites supported by the SSL socket factory of the
//   given OracleSSL instance.
class OracleSSL$3 implements PrivilegedAction {
    private final OracleSSL oracleSSL;
    OracleSSL$3(OracleSSL oracleSSL) { this.oracleSSL = oracleSSL; }

    public Object run() {
        SSLSocketFactory sslSocketfactory = OracleSSL.getSslContext(oracleSSL).getSSLSocketFactory();
        // The String array is returned as Object to fit PrivilegedAction.run.
        return  sslSocketfactory.getSupportedCipherSuites();
    }
}
