package HTTPClient;

import java.lang.reflect.Method;
import java.net.URL;

/**
 * Every call reaches JWalletPersona through reflection. Certificates and the private key come back
 * wrapped in their own proxy classes.
 */
final class JWalletPersonaProxy extends OptionalClassProxy {
    /**
     * This must stay above the static block so loadClass sees it set.
     */
    public static final OptionalClassProxy.ProxyMetaData META_DATA = new OptionalClassProxy.ProxyMetaData(
            JWalletPersonaProxy.class,
                "oracle.security.jwallet.JWalletPersona");

    /*
     * This class is a proxy to an OPTIONAL class, whose methods are called via reflection.
     */

    //All methods -
    private static Method getTrustedCertCountMethod = null;
    /**
     * These fields are private and set only in MethodValidator.validate.
     */
    private static Method getTrustedCertByIndexIntMethod = null;
    private static Method getCertChainByIndexIntMethod = null;
    private static Method getCertChainCountMethod = null;
    private static Method getPrivateKeyMethod = null;

    private static class MethodValidator extends OptionalClassProxy.MethodValidator {
        // looks up the optional class's methods by reflection
        public void validate(Class clazz) throws Exception {
            getTrustedCertCountMethod = OptionalClassProxy.getMethod(
                        clazz, "getTrustedCertCount", null);
            // Integer.TYPE is the primitive int, so the lookup matches a method taking int, not
            // one taking Integer.
            getTrustedCertByIndexIntMethod = OptionalClassProxy.getMethod(
                        clazz, "getTrustedCertByIndex", new Class[]{Integer.TYPE});
            getCertChainByIndexIntMethod = OptionalClassProxy.getMethod(
                        clazz, "getCertChainByIndex", new Class[]{Integer.TYPE});
            getCertChainCountMethod = OptionalClassProxy.getMethod(
                        clazz, "getCertChainCount", null);
            getPrivateKeyMethod = OptionalClassProxy.getMethod(
                        clazz, "getPrivateKey", null);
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
    public JWalletPersonaProxy(Object wrappedObject) throws OptionalClassProxyException, IllegalArgumentException {
        super(META_DATA, wrappedObject);
    }
    /**
    * for calling the optional class's default constructor
    */
    public JWalletPersonaProxy() throws OptionalClassProxyException {
        super(META_DATA);
    }

    //All methods -
        public int getTrustedCertCount() {
            // 0 is returned when the call fails or yields null, so a failure reads the same as an
            // empty set of trusted certificates.
            int output = 0;
            try {
                Object val = invokeMethod(META_DATA, getTrustedCertCountMethod, null,
                    Integer.class);
                Integer retVal = (Integer)val;
                if (null != retVal) {
                    // Unboxing a null would throw NullPointerException, hence the check above.
                    output = retVal;
                }
            } catch (OptionalClassProxyException ocpe) {
                //ignore, can't get an expected result
            } catch (RuntimeException re) {
                throw re;
            } catch (Exception e) {
                //ignore other exception & return our default value
            }
            return output;
        }
        public JWalletCertificateProxy getTrustedCertByIndex(final int index) {
            JWalletCertificateProxy output = null;
            try {
                // The index is boxed because reflective calls take Object arguments, and it is
                // passed on without a range check.
                Object val = invokeMethod(META_DATA, getTrustedCertByIndexIntMethod, new Object[]{Integer.valueOf(index)},
                    Object.class);
                // Only a non-null result is wrapped. If the wrapper constructor throws
                // OptionalClassProxyException, the caller gets null; an IllegalArgumentException
                // is rethrown.
                if (null == val) {
                    output = null;
                } else {
                    //return wrapped value
                    output = new JWalletCertificateProxy(val);
                }
            } catch (OptionalClassProxyException ocpe) {
                //ignore, can't get an expected result
            } catch (RuntimeException re) {
                throw re;
            } catch (Exception e) {
                //ignore other exception & return our default value
            }
            return output;
        }
        public JWalletCertificateProxy getCertChainByIndex(final int index) {
            JWalletCertificateProxy output = null;
            try {
                Object val = invokeMethod(META_DATA, getCertChainByIndexIntMethod, new Object[]{Integer.valueOf(index)},
                    Object.class);
                if (null == val) {
                    output = null;
                } else {
                    //return wrapped value
                    output = new JWalletCertificateProxy(val);
                }
            } catch (OptionalClassProxyException ocpe) {
                //ignore, can't get an expected result
            } catch (RuntimeException re) {
                throw re;
            } catch (Exception e) {
                //ignore other exception & return our default value
            }
            return output;
        }
        /**
         * This follows the same rule as getTrustedCertCount: 0 covers both an empty chain and a
         * failed call.
         */
        public int getCertChainCount() {
            int output = 0;
            try {
                Object val = invokeMethod(META_DATA, getCertChainCountMethod, null,
                    Integer.class);
                Integer retVal = (Integer)val;
                if (null != retVal) {
                    output = retVal;
                }
            } catch (OptionalClassProxyException ocpe) {
                //ignore, can't get an expected result
            } catch (RuntimeException re) {
                throw re;
            } catch (Exception e) {
                //ignore other exception & return our default value
            }
            return output;
        }
        /**
         * This returns null both when there is no key and when the call fails. The key bytes are
         * read through JWalletPvtKeyProxy.getPvtKeyData.
         */
        public JWalletPvtKeyProxy getPrivateKey() {
            JWalletPvtKeyProxy output = null;
            try {
                Object val = invokeMethod(META_DATA, getPrivateKeyMethod, null,
                    Object.class);
                if (null == val) {
                    output = null;
                } else {
                    //return wrapped value
                    output = new JWalletPvtKeyProxy(val);
                }
            } catch (OptionalClassProxyException ocpe) {
                //ignore, can't get an expected result
            } catch (RuntimeException re) {
                throw re;
            } catch (Exception e) {
                //ignore other exception & return our default value
            }
            return output;
        }
}
