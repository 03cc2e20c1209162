package HTTPClient;

import java.lang.reflect.Method;
import java.net.URL;

/**
 * Every call reaches JWalletPvtKey through reflection. The key is exposed only as the array
 * getPvtKeyData returns.
 */
final class JWalletPvtKeyProxy extends OptionalClassProxy {
    /**
     * This must stay above the static block so loadClass sees it set.
     */
    public static final OptionalClassProxy.ProxyMetaData META_DATA = new OptionalClassProxy.ProxyMetaData(
            JWalletPvtKeyProxy.class,
                "oracle.security.jwallet.JWalletPvtKey");

    /*
     * This class is a proxy to an OPTIONAL class, whose methods are called via reflection.
     */

    //All methods -
    private static Method getPvtKeyDataMethod = null;

    private static class MethodValidator extends OptionalClassProxy.MethodValidator {
        // looks up the optional class's methods by reflection
        public void validate(Class clazz) throws Exception {
            getPvtKeyDataMethod = OptionalClassProxy.getMethod(
                        clazz, "getPvtKeyData", null);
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
    public JWalletPvtKeyProxy(Object wrappedObject) throws OptionalClassProxyException, IllegalArgumentException {
        super(META_DATA, wrappedObject);
    }
    /**
    * for calling the optional class's default constructor
    */
    public JWalletPvtKeyProxy() throws OptionalClassProxyException {
        super(META_DATA);
    }

    //All methods -
        public byte[] getPvtKeyData() {
            byte[] output = null;
            try {
                Object val = invokeMethod(META_DATA, getPvtKeyDataMethod, null,
                    byte[].class);
                // A ClassCastException here is a RuntimeException and is rethrown below.
                output = (byte[])val;
            } catch (OptionalClassProxyException ocpe) {
                //ignore, can't get an expected result
            } catch (RuntimeException re) {
                throw re;
            } catch (Exception e) {
                //ignore other exception & return our default value
            }
            // A null result means either no key data or a call that failed with a checked
            // exception.
            return output;
        }
}
