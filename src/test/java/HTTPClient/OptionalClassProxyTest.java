/*
 * Exercises OptionalClassProxy through metadata keyed by the nested classes and through the
 * proxies of this package. The tests cover loading by name with and without a folder URL,
 * validators that decide whether a loaded class counts, wrapping the wrong object, unchecked
 * exceptions of proxied calls, the global enable switch and the rules for returned values.
 */
package HTTPClient;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.tools.ToolProvider;

import oracle.security.jwallet.JWalletPersona;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OptionalClassProxyTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // keys for the proxies that only these tests load
    static class AbsentProxy {}
    static class UrlProxy {}

    /**
     * Builds a validator that asks getMethod for a method with no parameters; when the class lacks
     * it, silent loading returns false, as the folder test shows with "missing".
     */
    static OptionalClassProxy.MethodValidator requiring(final String methodName) {
        return new OptionalClassProxy.MethodValidator() {
            public void validate(Class containingClass) throws Exception {
                OptionalClassProxy.getMethod(containingClass, methodName, null);
            }
        };
    }

    @Test
    public void absentClassIsInvalid() {
        OptionalClassProxy.ProxyMetaData absent =
            new OptionalClassProxy.ProxyMetaData(AbsentProxy.class, "no.such.Absent");
        // A silent load only reports failure; a non-silent one must throw, with the
        // ClassNotFoundException kept as its cause.
        assertFalse(OptionalClassProxy.loadClass(absent, null, null, true));
        try {
            OptionalClassProxy.loadClass(absent, null, null, false);
            fail();
        }
        catch (RuntimeException expected) {
            assertTrue(expected.getCause() instanceof ClassNotFoundException);
        }
    }

    @Test
    public void classFromFolderUrlIsValidatedByItsMethods() throws Exception {
        // Compiles a one-class source into a temporary folder with the system compiler, which is
        // present only on a JDK; run returns 0 on success.
        File dir = folder.newFolder();
        File source = new File(dir, "Tiny.java");
        Files.write(source.toPath(), "public class Tiny { public int size() { return 1; } }".getBytes("US-ASCII"));
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, source.getPath()));
        OptionalClassProxy.ProxyMetaData tiny = new OptionalClassProxy.ProxyMetaData(UrlProxy.class, "Tiny");

        // With no URL the class is not on the class path, so loading fails; with the folder URL
        // the validator decides, and a load that validates succeeds even when not silent.
        assertFalse(OptionalClassProxy.loadClass(tiny, null, null, true));
        assertFalse(OptionalClassProxy.loadClass(tiny, requiring("missing"), dir.toURI().toURL(), true));
        assertTrue(OptionalClassProxy.loadClass(tiny, requiring("size"), dir.toURI().toURL(), false));
    }

    @Test(expected = IllegalArgumentException.class)
    public void wrappingAnotherClassThrows() {
        // A String is not an instance of the proxied certificate class, so the wrapping
        // constructor refuses it.
        new JWalletCertificateProxy("not a certificate");
    }

    @Test
    public void personaProxiesGiveTheKeyStoreContents() throws Exception {
        // Reads the same PKCS#12 file directly, so each proxy result can be compared with the
        // KeyStore entry it came from: one certificate entry, a one-certificate chain under the
        // key entry, and the key's encoded bytes.
        KeyStore wallet = OracleSSLTest.load(OracleSSLTest.WALLET);
        JWalletPersonaProxy persona = new JWalletPersonaProxy(
                new JWalletPersona(OracleSSLTest.WALLET, OracleSSLTest.PASSWORD));

        assertEquals(1, persona.getTrustedCertCount());
        assertArrayEquals(wallet.getCertificate("trusted").getEncoded(), persona.getTrustedCertByIndex(0).getCertData());
        assertEquals(1, persona.getCertChainCount());
        assertArrayEquals(wallet.getCertificate("localhost").getEncoded(), persona.getCertChainByIndex(0).getCertData());
        assertArrayEquals(wallet.getKey("localhost", OracleSSLTest.PASSWORD.toCharArray()).getEncoded(),
                persona.getPrivateKey().getPvtKeyData());
    }

    @Test(expected = IllegalArgumentException.class)
    public void uncheckedExceptionOfProxiedMethodIsRethrown() {
        // The text fails certificate parsing inside the proxied method; the proxy must rethrow
        // that unchecked exception rather than swallow it.
        new OracleSSLCredentialProxy().addTrustedCert("not PEM");
    }

    @Test
    public void disabledProxiesGiveDefaultsAndRefuseConstruction() throws Exception {
        // The persona is built while proxies are enabled, so its wrapped object exists before the
        // switch is turned off.
        JWalletPersonaProxy persona = new JWalletPersonaProxy(
                new JWalletPersona(OracleSSLTest.WALLET, OracleSSLTest.PASSWORD));
        // setAllEnabled returns the earlier setting; the finally block restores it so later tests
        // are not left with disabled proxies.
        boolean previous = OptionalClassProxy.setAllEnabled(false);
        try {
            assertEquals(0, persona.getTrustedCertCount());
            assertNull(persona.getPrivateKey());
            try {
                new OracleSSL(persona, OracleSSLTest.PASSWORD);
                fail();
            }
            catch (OptionalClassProxyException expected) {
            }
        }
        finally {
            OptionalClassProxy.setAllEnabled(previous);
        }
        // Once re-enabled, the same persona answers from its wrapped object again.
        assertEquals(1, persona.getTrustedCertCount());
    }

    @Test
    public void returnedValueRules() {
        // With a first argument of false, null is accepted only for void.class; with true, null
        // passes for String.class, while a non-null value must match the type, so an Integer fails
        // both String.class and int.class.
        assertTrue(OptionalClassProxy.isReturnedValid(false, null, void.class, "m"));
        assertFalse(OptionalClassProxy.isReturnedValid(false, null, String.class, "m"));
        assertTrue(OptionalClassProxy.isReturnedValid(true, null, String.class, "m"));
        assertTrue(OptionalClassProxy.isReturnedValid(false, "s", String.class, "m"));
        assertFalse(OptionalClassProxy.isReturnedValid(true, Integer.valueOf(1), String.class, "m"));
        assertFalse(OptionalClassProxy.isReturnedValid(true, Integer.valueOf(1), int.class, "m"));
    }
}
