/*
 * Builds OracleSSL from the test wallet and runs real TLS handshakes on the loopback address
 * against a server that requires a client certificate. Each test builds its own OracleSSL or
 * proxies. The tests check the client chain the server sees, the cipher suite, rejection of a
 * server outside the wallet's trust, a persona with nothing in it, a trusted certificate given as
 * PEM, and the privileged file time and property helpers.
 */
package HTTPClient;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import oracle.security.jwallet.JWalletPersona;
import org.junit.Test;

public class OracleSSLTest {
    static final String WALLET = "src/test/resources/wallet.p12";
    static final String OTHER = "src/test/resources/other.p12";
    static final String PASSWORD = "walletpass";

    /**
     * Every test file opens with the one PASSWORD, both as store and key password.
     */
    static KeyStore load(String file) throws Exception {
        KeyStore output = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(file)) {
            output.load(in, PASSWORD.toCharArray());
        }
        return output;
    }

    static OracleSSL walletSSL() throws Exception {
        return new OracleSSL(new JWalletPersonaProxy(new JWalletPersona(WALLET, PASSWORD)), PASSWORD);
    }

    /**
     * Connects through <code>factory</code> to a server that holds the key of
     * <code>serverWallet</code>, trusts the test wallet and needs a client certificate; returns
     * the server's side of the session.
     */
    static SSLSession handshake(SSLSocketFactory factory, String serverWallet) throws Exception {
        // The server presents the key of serverWallet and trusts the test wallet, so only the
        // server's identity changes between tests.
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(load(serverWallet), PASSWORD.toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(load(WALLET));
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);

        // Port 0 lets the system pick a free port; the backlog of 1 suffices because only one
        // client connects.
        final SSLServerSocket server = (SSLServerSocket)context.getServerSocketFactory()
            .createServerSocket(0, 1, InetAddress.getLoopbackAddress());
        try {
            server.setNeedClientAuth(true);
            // Bounds the accept so the test cannot hang when the client never connects.
            server.setSoTimeout(10000);
            // The server side handshakes on another thread because each side's startHandshake
            // blocks until the other side answers.
            FutureTask<SSLSession> accepted = new FutureTask<SSLSession>(() -> {
                try (SSLSocket socket = (SSLSocket)server.accept()) {
                    socket.setSoTimeout(10000);
                    socket.startHandshake();
                    return socket.getSession();
                }
            });
            new Thread(accepted).start();
            // A rejected handshake throws SSLException here on the client, before the server's
            // future is read; a server-side failure would instead surface from get wrapped in
            // ExecutionException.
            try (SSLSocket client = (SSLSocket)factory.createSocket(server.getInetAddress(), server.getLocalPort())) {
                client.setSoTimeout(10000);
                client.startHandshake();
            }
            return accepted.get(10, TimeUnit.SECONDS);
        }
        finally {
            // Closing in finally frees the port even when the handshake fails.
            server.close();
        }
    }

    @Test
    public void walletCompletesHandshakeWithClientCertificate() throws Exception {
        OracleSSL ssl = walletSSL();
        SSLSession session = handshake(OracleSSL.getSslContext(ssl).getSSLSocketFactory(), WALLET);

        // The first peer certificate the server sees must be the wallet's own certificate, proving
        // the chain passed through the credential proxy.
        assertEquals(load(WALLET).getCertificate("localhost"), session.getPeerCertificates()[0]);
        assertTrue(Arrays.asList(ssl.getSupportedCipherSuites()).contains(session.getCipherSuite()));
    }

    @Test(expected = SSLException.class)
    public void serverThatTheWalletDoesNotTrustFails() throws Exception {
        // The credential's trust store holds only the test wallet's certificate entries, so the
        // server key from OTHER is refused on the client side.
        handshake(OracleSSL.getSslContext(walletSSL()).getSSLSocketFactory(), OTHER);
    }

    @Test
    public void personaWithoutKeyStillBuilds() throws Exception {
        // An empty persona adds no certificates and no key, giving an empty key store and a null
        // trust store, so the JDK default trust applies and the factory still builds.
        OracleSSL ssl = new OracleSSL(new JWalletPersonaProxy(), PASSWORD);

        assertTrue(ssl.getSupportedCipherSuites().length > 0);
    }

    @Test
    public void credentialTakesTrustedCertificateAsPem() throws Exception {
        KeyStore wallet = load(WALLET);
        OracleSSLCredentialProxy credential = new OracleSSLCredentialProxy();
        // The MIME encoder wraps the base64 lines, and the markers make the text parse as PEM
        // through the String overload.
        credential.addTrustedCert("-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder().encodeToString(wallet.getCertificate("trusted").getEncoded())
                + "\n-----END CERTIFICATE-----\n");
        // The chain must be added because keyStore takes the key's algorithm from the first chain
        // certificate when the socket factory is built.
        credential.addCertChain(wallet.getCertificate("localhost").getEncoded());
        credential.setPrivateKey(wallet.getKey("localhost", PASSWORD.toCharArray()).getEncoded(), PASSWORD);
        OracleSSLSocketFactoryImplProxy factory = new OracleSSLSocketFactoryImplProxy();
        factory.setSSLCredentials(credential);

        assertNotNull(handshake(factory.getSSLSocketFactory(), WALLET));
    }

    @Test
    public void lastModifiedAndProperty() throws Exception {
        OracleSSL ssl = walletSSL();
        assertEquals(new File(WALLET).lastModified(), ssl.getLastModified(WALLET));
        // A missing file gives 0, the value File.lastModified returns for it.
        assertEquals(0, ssl.getLastModified(WALLET + ".missing"));

        // The property stays set after the test, so its name is distinct from the unset one
        // checked next.
        System.setProperty("HTTPClient.OracleSSLTest", "set");
        assertEquals("set", OracleSSL.getProperty("HTTPClient.OracleSSLTest", "default"));
        assertEquals("default", OracleSSL.getProperty("HTTPClient.OracleSSLTest.unset", "default"));
    }
}
