package HTTPClient;

import java.lang.reflect.Method;
import java.net.URL;

/**
 * This class proxies the class oracle.security.ssl.OracleSSLCredential.
 */
final class OracleSSLCredentialProxy extends OptionalClassProxy {
    /**
     * Must come before the static block, since static initializers run in textual order and
     * loadClass reads META_DATA.
     */
    public final static ProxyMetaData META_DATA =
        new ProxyMetaData(OracleSSLCredentialProxy.class, "oracle.security.ssl.OracleSSLCredential");

    // these are member variables used to execute each of the methods in the proxied class.
    // These objects are initialized as a result of a call to loadClass.
    private static Method method_addTrustedCert_String,
        method_addTrustedCert_bytes,
        method_setPrivateKey_bytes_String,
        method_addCertChain_bytes;


    /**
     * Loads the proxied class silently, so no exception is thrown.
     */
    static {
        // Loading silently leaves the proxy invalid when the class is absent, instead of failing
        // initialization of this class.
        loadClass(null, SILENTLY);
    }


    /**
     * @param silently - if <code>true</code>, then log a warning in the
     *  event of a failure, but don't throw an exception.
     */
    static boolean loadClass(URL optionalUrl, boolean silently)
        throws RuntimeException {

        // Once the proxy is valid, later calls return true without loading again, whatever URL is
        // given.
        return OptionalClassProxy.loadClass(META_DATA, new MethodValidator(), optionalUrl, silently);
    }


    public OracleSSLCredentialProxy(Object proxiedObject)
        throws OptionalClassProxyException, IllegalArgumentException {
        super(META_DATA, proxiedObject);
    }


    public OracleSSLCredentialProxy()
        throws OptionalClassProxyException {
        super(META_DATA);
    }


    /**
     * This catch order applies to all four wrappers. OptionalClassProxyException extends
     * RuntimeException, so it must be caught first; it is swallowed and the call does nothing.
     * Other unchecked exceptions from the proxied method are rethrown, and checked ones are
     * dropped.
     */
    public void addTrustedCert(String s)
        throws NullPointerException {
        try {
            invokeMethod(META_DATA, method_addTrustedCert_String,
                    new Object[] {s}, void.class);
        }
        catch (OptionalClassProxyException e) {
            // do nothing here - logging will be done within a call to
            // invokeMethod. There's nothing else to do with this exception.
        }
        catch (RuntimeException e) {
            // logging has been done. Now, just forward the exception.
            throw e;
        }
        catch (Exception e) {
            // it is unlikely that this will occur
        }
    }


    public void addTrustedCert(byte[] bytes)
        throws NullPointerException {
        try {
            invokeMethod(META_DATA, method_addTrustedCert_bytes,
                    new Object[] {bytes},
                    void.class);
        }
        catch (OptionalClassProxyException e) {
            // do nothing here - logging will be done within a call to
            // invokeMethod. There's nothing else to do with this exception.
        }
        catch (RuntimeException e) {
            // logging has been done. Now, just forward the exception.
            throw e;
        }
        catch (Exception e) {
            // it is unlikely that this will occur
        }
    }


    public void setPrivateKey(byte[] bytes, String s)
        throws NullPointerException {
        try {
            invokeMethod(META_DATA, method_setPrivateKey_bytes_String,
                    new Object[] {bytes, s},
                    void.class);
        }
        catch (OptionalClassProxyException e) {
            // do nothing here - logging will be done within a call to
            // invokeMethod. There's nothing else to do with this exception.
        }
        catch (RuntimeException e) {
            // logging has been done. Now, just forward the exception.
            throw e;
        }
        catch (Exception e) {
            // it is unlikely that this will occur
        }
    }


    public void addCertChain(byte[] bytes)
        throws NullPointerException {
        try {
            invokeMethod(META_DATA, method_addCertChain_bytes,
                    new Object[]{bytes},
                    void.class);
        }
        catch (OptionalClassProxyException e) {
            // do nothing here - logging will be done within a call to
            // invokeMethod. There's nothing else to do with this exception.
        }
        catch (RuntimeException e) {
            // logging has been done. Now, just forward the exception.
            throw e;
        }
        catch (Exception e) {
            // it is unlikely that this will occur
        }
    }



    /**
     * Looks up the proxied methods on the loaded class.
     */
    private static class MethodValidator extends OptionalClassProxy.MethodValidator {
        public void validate(Class containingClass)
            throws Exception {

            // Any missing method throws, and the proxy stays invalid. Fields assigned before the
            // failure keep their values.
            method_addTrustedCert_String = getMethod(containingClass,
                "addTrustedCert", new Class[] {String.class});

            method_addTrustedCert_bytes = getMethod(containingClass,
                "addTrustedCert", new Class[] {byte[].class});

            method_setPrivateKey_bytes_String = getMethod(containingClass,
                "setPrivateKey", new Class[] {byte[].class,  String.class});

            method_addCertChain_bytes = getMethod(containingClass,
                "addCertChain", new Class[] {byte[].class});
        }
    }
}
