package HTTPClient;

import java.security.AccessController;

/**
 * Joins a wallet persona to an SSL socket factory. Each privileged step runs one of the
 * OracleSSL$N actions. This class must declare no anonymous or inner class: javac would name
 * it OracleSSL$1 and clash with the existing class of that name.
 */
class OracleSSL {
    /**
     * Set by OracleSSL$2 through setSocketFactory, read by OracleSSL$3 through getSslContext.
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

        AccessController.doPrivileged(new OracleSSL$2(this));
        OracleSSLCredentialProxy credential =
            (OracleSSLCredentialProxy)AccessController.doPrivileged(new OracleSSL$1(this));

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
        return (String[])AccessController.doPrivileged(new OracleSSL$3(this));
    }


    /**
     * Returns the last modified time of the file at <code>loc</code>, or 0 if it is missing.
     */
    long getLastModified(String loc) {
        return ((Long)AccessController.doPrivileged(new OracleSSL$4(this, loc))).longValue();
    }


    static String getProperty(String name, String defaultValue) {
        return (String)AccessController.doPrivileged(new OracleSSL$5(name, defaultValue));
    }
}
