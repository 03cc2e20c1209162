/*
 * Stand-in for the wallet certificate class that HTTPClient.JWalletCertificateProxy loads by
 * name. It is not the real class: it holds the DER bytes that JWalletPersona read from a
 * KeyStore.
 */
package oracle.security.jwallet;

public class JWalletCertificate {
    private final byte[] der;

    JWalletCertificate(byte[] der) {
        this.der = der;
    }

    /**
     * The certificate's DER bytes.
     */
    public byte[] getCertData() {
        return der.clone();
    }
}
