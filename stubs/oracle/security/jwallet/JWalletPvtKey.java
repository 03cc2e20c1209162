/*
 * Stand-in for the wallet private key class that HTTPClient.JWalletPvtKeyProxy loads by name.
 * It is not the real class: it holds the PKCS#8 bytes that JWalletPersona read from a KeyStore.
 */
package oracle.security.jwallet;

public class JWalletPvtKey {
    private final byte[] pkcs8;

    JWalletPvtKey(byte[] pkcs8) {
        this.pkcs8 = pkcs8;
    }

    /**
     * The key's PKCS#8 bytes.
     */
    public byte[] getPvtKeyData() {
        return pkcs8.clone();
    }
}
