/*
 * Stand-in for the SSL credential class that HTTPClient.OracleSSLCredentialProxy loads by name.
 * It is not the real class: it collects certificates and a key with the JDK's CertificateFactory
 * and KeyFactory, for OracleSSLSocketFactoryImpl to build an SSLContext from.
 */
package oracle.security.ssl;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

public class OracleSSLCredential {
    private final List<X509Certificate> trustedCerts = new ArrayList<X509Certificate>();
    private final List<X509Certificate> certChain = new ArrayList<X509Certificate>();
    private byte[] pkcs8 = null;
    private char[] password = null;

    public OracleSSLCredential() {
    }

    /**
     * Takes one trusted certificate as PEM text.
     */
    public void addTrustedCert(String pem) {
        trustedCerts.add(toCertificate(pem.getBytes(StandardCharsets.US_ASCII)));
    }

    /**
     * Takes one trusted certificate as DER bytes.
     */
    public void addTrustedCert(byte[] der) {
        trustedCerts.add(toCertificate(der));
    }

    /**
     * Takes the next certificate of the chain, the end entity first, as DER bytes.
     */
    public void addCertChain(byte[] der) {
        certChain.add(toCertificate(der));
    }

    /**
     * Takes the private key as PKCS#8 bytes; <code>password</code> guards it in the key store
     * that keyStore() builds.
     */
    public void setPrivateKey(byte[] pkcs8, String password) {
        this.pkcs8 = pkcs8.clone();
        this.password = password.toCharArray();
    }

    char[] getPassword() {
        return password;
    }

    /**
     * A key store with the private key and its chain, empty if no key was set. The key's
     * algorithm is that of the chain's first certificate.
     */
    KeyStore keyStore() throws GeneralSecurityException {
        KeyStore output = newKeyStore();
        if (null != pkcs8) {
            KeyFactory keyFactory = KeyFactory.getInstance(certChain.get(0).getPublicKey().getAlgorithm());
            output.setKeyEntry("key", keyFactory.generatePrivate(new PKCS8EncodedKeySpec(pkcs8)),
                    password, certChain.toArray(new X509Certificate[0]));
        }
        return output;
    }

    /**
     * A key store with the trusted certificates, or <code>null</code> if there are none.
     */
    KeyStore trustStore() throws GeneralSecurityException {
        if (trustedCerts.isEmpty()) {
            return null;
        }
        KeyStore output = newKeyStore();
        for (int i = 0; i < trustedCerts.size(); i++) {
            output.setCertificateEntry("trusted" + i, trustedCerts.get(i));
        }
        return output;
    }

    private static KeyStore newKeyStore() throws GeneralSecurityException {
        KeyStore output = KeyStore.getInstance(KeyStore.getDefaultType());
        try {
            output.load(null, null);
        }
        catch (java.io.IOException e) {
            throw new GeneralSecurityException(e);
        }
        return output;
    }

    private static X509Certificate toCertificate(byte[] data) {
        try {
            return (X509Certificate)CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(data));
        }
        catch (CertificateException e) {
            throw new IllegalArgumentException("Not a certificate.", e);
        }
    }
}
