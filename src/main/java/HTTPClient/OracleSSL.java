package HTTPClient;

import java.io.File;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.net.ssl.SSLSocketFactory;

/**
 * Joins a wallet persona to an SSL socket factory. Each privileged step runs one of the
 * actions nested below.
 */
class OracleSSL {
    /**
     * Set by SetSocketFactoryAction through setSocketFactory, read by
     * SupportedCipherSuitesAction through getSslContext.
     */
    private OracleSSLSocketFactoryImplProxy sslContext = null;


    /**
     * Installs a new factory proxy, then hands it a credential that holds every trusted
     * certificate of <code>persona</code>, its certificate chain and its private key with
     * <code>password</code>. If the proxied classes are absent, the
     * OptionalClassProxyException of a proxy's constructor reaches the caller.
     */
    OracleSSL(JWalletPersonaProxy persona, String password)
        throws OptionalClassProxyException {

        AccessController.doPrivileged(new SetSocketFactoryAction(this));
        OracleSSLCredentialProxy credential =
            (OracleSSLCredentialProxy)AccessController.doPrivileged(new NewCredentialAction(this));

        for (int i = 0; i < persona.getTrustedCertCount(); i++) {
            credential.addTrustedCert(persona.getTrustedCertByIndex(i).getCertData());
        }
        for (int i = 0; i < persona.getCertChainCount(); i++) {
            credential.addCertChain(persona.getCertChainByIndex(i).getCertData());
        }
        JWalletPvtKeyProxy pvtKey = persona.getPrivateKey();
        if (null != pvtKey) {
            credential.setPrivateKey(pvtKey.getPvtKeyData(), password);
        }

        sslContext.setSSLCredentials(credential);
    }


    static void setSocketFactory(OracleSSL oracleSSL, OracleSSLSocketFactoryImplProxy factory) {
        oracleSSL.sslContext = factory;
    }


    static OracleSSLSocketFactoryImplProxy getSslContext(OracleSSL oracleSSL) {
        return oracleSSL.sslContext;
    }


    String[] getSupportedCipherSuites() {
        return (String[])AccessController.doPrivileged(new SupportedCipherSuitesAction(this));
    }


    /**
     * Returns the last modified time of the file at <code>loc</code>, or 0 if it is missing.
     */
    long getLastModified(String loc) {
        return ((Long)AccessController.doPrivileged(new LastModifiedAction(this, loc))).longValue();
    }


    static String getProperty(String name, String defaultValue) {
        return (String)AccessController.doPrivileged(new GetPropertyAction(name, defaultValue));
    }


    /*
     * Utility class for <code>OracleSSL</code>.
     */

    // @return Object a new OracleSSLCredentialProxy instance.
    private static class NewCredentialAction implements PrivilegedAction {
        private final OracleSSL oracleSSL;
        NewCredentialAction(OracleSSL oracleSSL) { this.oracleSSL = oracleSSL; }

        /**
         * Builds the proxy through its default constructor. This throws OptionalClassProxyException if
         * the proxy is invalid.
         */
        public Object run() {
            return new OracleSSLCredentialProxy();
        }
    }


    // Stores a new OracleSSLSocketFactoryImplProxy in the given OracleSSL instance.
    // @return null
    private static class SetSocketFactoryAction implements PrivilegedAction {
        private final OracleSSL oracleSSL;
        SetSocketFactoryAction(OracleSSL oracleSSL) { this.oracleSSL = oracleSSL; }

        public Object run() {
            // An exception from the proxy constructor propagates out of run, and the factory is then
            // not set.
            OracleSSL.setSocketFactory(oracleSSL, new OracleSSLSocketFactoryImplProxy());
            return null;
        }
    }


    // @return Object the cipher suites supported by the SSL socket factory of the
    //   given OracleSSL instance.
    private static class SupportedCipherSuitesAction implements PrivilegedAction {
        private final OracleSSL oracleSSL;
        SupportedCipherSuitesAction(OracleSSL oracleSSL) { this.oracleSSL = oracleSSL; }

        public Object run() {
            SSLSocketFactory sslSocketfactory = OracleSSL.getSslContext(oracleSSL).getSSLSocketFactory();
            // The String array is returned as Object to fit PrivilegedAction.run.
            return  sslSocketfactory.getSupportedCipherSuites();
        }
    }


    // Returns the last modified time associated with the file at location <code>loc</code>.
    private static class LastModifiedAction implements PrivilegedAction {
        private final String loc;
        private final OracleSSL oracleSSL;
        LastModifiedAction(OracleSSL oracleSSL, String loc) { this.oracleSSL = oracleSSL; this.loc = loc; }

        public Object run() {
            // File.lastModified returns 0 both for a missing file and on an I/O error, so 0 cannot
            // tell these apart.
            return Long.valueOf(new File(this.loc).lastModified());
        }
    }


    // Returns the System property <code>name</code>, or <code>defaultValue</code> if the
    // property cannot be found.
    private static class GetPropertyAction implements PrivilegedAction {
        private final String name;
        private final String defaultValue;
        GetPropertyAction(String name, String defaultValue) { this.name = name; this.defaultValue = defaultValue; }

        public Object run() {
            // defaultValue is used only when the property is unset. A denied security check throws
            // SecurityException instead of returning it.
            return System.getProperty(name, defaultValue);
        }
    }
}
