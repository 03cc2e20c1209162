package HTTPClient;

import java.lang.reflect.Method;
import java.net.URL;

/**
 * Every call reaches JWalletCertificate through reflection, so this file compiles without that
 * class on the classpath.
 */
final class JWalletCertificateProxy extends OptionalClassProxy {
    /**
     * Static fields initialize in textual order, so this runs before the static block below.
     */
    public static final OptionalClassProxy.ProxyMetaData META_DATA = new OptionalClassProxy.ProxyMetaData(
            JWalletCertificateProxy.class,
                "oracle.security.jwallet.JWalletCertificate");

    /*
     * This class is a proxy to an OPTIONAL class, whose methods are called via reflection.
     */

    //All methods -
    private static Method getCertDataMethod = null;

    private static class MethodValidator extends OptionalClassProxy.MethodValidator {
        // looks up the optional class's methods by reflection
        public void validate(Class clazz) throws Exception {
            getCertDataMethod = OptionalClassProxy.getMethod(
                        clazz, "getCertData", null);
        }
    }

    static {
        //statically initialize the proxy
        loadClass(null, SILENTLY);
    }

    /**
    * Attempts to dynamically load (via reflection) the optional class and all its methods that will be used.
    * This is called by this class's static initializer.
    *
    * @return  the result of OptionalClassProxy.loadClass
     */
    static boolean loadClass(URL optClassUrl, boolean silently) throws RuntimeException {
        return OptionalClassProxy.loadClass(META_DATA, new MethodValidator(), optClassUrl, silently);
    }

    /**
    * For wrapping up an existing optional class instance
    */
    public JWalletCertificateProxy(Object wrappedObject) throws OptionalClassProxyException, IllegalArgumentException {
        super(META_DATA, wrappedObject);
    }
    /**
    * for calling the optional class's default constructor
    */
    public JWalletCertificateProxy() throws OptionalClassProxyException {
        super(META_DATA);
    }

    //All methods -
        public byte[] getCertData() {
            byte[] output = null;
            try {
                Object val = invokeMethod(META_DATA, getCertDataMethod, null,
                    byte[].class);
                // A ClassCastException here is a RuntimeException and is rethrown below rather
                // than turned into null.
                output = (byte[])val;
            } catch (OptionalClassProxyException ocpe) {
                //ignore, can't get an expected result
            } catch (RuntimeException re) {
                throw re;
            } catch (Exception e) {
                //ignore other exception & return our default value
            }
            // A null result means either no data or a call that failed with a checked exception,
            // and callers cannot tell which.
            return output;
        }
}
