/*
 * Stand-in for the wallet persona class that HTTPClient.JWalletPersonaProxy loads by name. It is
 * not the real class: it reads a PKCS#12 file with the JDK's KeyStore and has only the members
 * that the proxy calls, plus the constructor that opens a wallet.
 */
package oracle.security.jwallet;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class JWalletPersona {
    private final List<JWalletCertificate> trustedCerts = new ArrayList<JWalletCertificate>();
    private final List<JWalletCertificate> certChain = new ArrayList<JWalletCertificate>();
    private JWalletPvtKey privateKey = null;

    /**
     * An empty persona: no trusted certificate, no chain, no key.
     */
    public JWalletPersona() {
    }

    /**
     * Reads the PKCS#12 file <code>walletFile</code>: its certificate entries are the trusted
     * certificates, and its key entry gives the certificate chain and the private key.
     */
    public JWalletPersona(String walletFile, String password)
        throws IOException, GeneralSecurityException {

        char[] pass = password.toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(walletFile)) {
            keyStore.load(in, pass);
        }
        for (Enumeration<String> aliases = keyStore.aliases(); aliases.hasMoreElements(); ) {
            String alias = aliases.nextElement();
            if (keyStore.isCertificateEntry(alias)) {
                trustedCerts.add(new JWalletCertificate(keyStore.getCertificate(alias).getEncoded()));
            }
            else if (keyStore.isKeyEntry(alias)) {
                privateKey = new JWalletPvtKey(keyStore.getKey(alias, pass).getEncoded());
                for (Certificate cert : keyStore.getCertificateChain(alias)) {
                    certChain.add(new JWalletCertificate(cert.getEncoded()));
                }
            }
        }
    }

    public int getTrustedCertCount() {
        return trustedCerts.size();
    }

    public JWalletCertificate getTrustedCertByIndex(int index) {
        return trustedCerts.get(index);
    }

    public int getCertChainCount() {
        return certChain.size();
    }

    public JWalletCertificate getCertChainByIndex(int index) {
        return certChain.get(index);
    }

    public JWalletPvtKey getPrivateKey() {
        return privateKey;
    }
}
