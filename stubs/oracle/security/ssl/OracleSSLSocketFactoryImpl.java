/*
 * Stand-in for the SSL socket factory class that HTTPClient.OracleSSLSocketFactoryImplProxy
 * loads by name. It is not the real class: it builds a JSSE SSLContext from an
 * OracleSSLCredential.
 */
package oracle.security.ssl;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class OracleSSLSocketFactoryImpl {
    private OracleSSLCredential credential = null;

    public OracleSSLSocketFactoryImpl() {
    }

    public void setSSLCredentials(OracleSSLCredential credential) {
        this.credential = credential;
    }

    /**
     * The socket factory of an SSLContext whose key managers hold the credential's key and
     * chain, and whose trust managers hold its trusted certificates (the JDK's default trust
     * where it has none).
     */
    public SSLSocketFactory getSSLSocketFactory() throws GeneralSecurityException {
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(credential.keyStore(), credential.getPassword());

        TrustManager[] trustManagers = null;
        KeyStore trustStore = credential.trustStore();
        if (null != trustStore) {
            TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustFactory.init(trustStore);
            trustManagers = trustFactory.getTrustManagers();
        }

        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), trustManagers, null);
        return context.getSocketFactory();
    }
}
