package HTTPClient;

import java.util.Date;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import oracle.security.jwallet.JWalletPersona;

/**
 * Example: opens a wallet, joins it to an SSL socket factory through OracleSSL and completes a
 * TLS handshake with a peer.
 *
 * <p>Arguments: wallet file, its password, host, port.
 */
public class WalletExample {
    public static void main(String[] args) throws Exception {
        JWalletPersonaProxy persona = new JWalletPersonaProxy(new JWalletPersona(args[0], args[1]));
        OracleSSL ssl = new OracleSSL(persona, args[1]);
        System.out.println("supported cipher suites: " + ssl.getSupportedCipherSuites().length);
        System.out.println("wallet last modified: " + new Date(ssl.getLastModified(args[0])));

        SSLSocket socket = (SSLSocket)OracleSSL.getSslContext(ssl).getSSLSocketFactory()
            .createSocket(args[2], Integer.parseInt(args[3]));
        try {
            socket.startHandshake();
            SSLSession session = socket.getSession();
            System.out.println("negotiated suite: " + session.getCipherSuite());
            System.out.println("peer: " + session.getPeerPrincipal().getName());
        }
        finally {
            socket.close();
        }
    }
}
