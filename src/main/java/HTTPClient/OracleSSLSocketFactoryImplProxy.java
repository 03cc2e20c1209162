package HTTPClient;

import java.lang.reflect.Method;
import java.net.URL;

import javax.net.ssl.SSLSocketFactory;

/**
 * This class proxies the class oracle.security.ssl.OracleSSLSocketFactoryImpl.
 */
final class OracleSSLSocketFactoryImplProxy extends OptionalClassProxy {
    /**
     * Must come before the static block, since static initializers run in textual order and
     * loadClass reads META_DATA.
     */
    public final static ProxyMetaData META_DATA =
        new ProxyMetaData(OracleSSLSocketFactoryImplProxy.class, "oracle.security.ssl.OracleSSLSocketFactoryImpl");

    // these are member variables used to execute each of the methods in the proxied class.
    // These objects are initialized as a result of a call to loadClass.
    private static Method method_setSSLCredentials_OracleSSLCredential,
        method_getSSLSocketFactory;


    /**
     * Loads the proxied class silently, so no exception is thrown.
     */
    static {
        loadClass(null, SILENTLY);
    }


    /**
     * @param silently - if <code>true</code>, then log a warning in the
     *  event of a failure, but don't throw an exception.
     */
    static boolean loadClass(URL optionalUrl, boolean silently)
        throws RuntimeException {

        return OptionalClassProxy.loadClass(META_DATA, new MethodValidator(), optionalUrl, silently);
    }


    public OracleSSLSocketFactoryImplProxy(Object proxiedObject)
        throws OptionalClassProxyException, IllegalArgumentException {
        super(META_DATA, proxiedObject);
    }


    public OracleSSLSocketFactoryImplProxy()
        throws OptionalClassProxyException {
        super(META_DATA);
    }


    /**
     * Hands the credential's proxied object on to the factory. The catch order is that of
     * OracleSSLCredentialProxy.
     */
    public void setSSLCredentials(OracleSSLCredentialProxy credential) {
        try {
            invokeMethod(META_DATA, method_setSSLCredentials_OracleSSLCredential,
                    new Object[] {credential.getProxiedObject()},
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
     * Returns the factory's socket factory, built from the credential set on it, or
     * <code>null</code> if the call fails with a checked exception.
     */
    public SSLSocketFactory getSSLSocketFactory() {
        SSLSocketFactory output = null;
        try {
            output = (SSLSocketFactory)invokeMethod(META_DATA, method_getSSLSocketFactory,
                    null, SSLSocketFactory.class);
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
            // logging has been done; null is returned.
        }
        return output;
    }


    /**
     * Looks up the proxied methods on the loaded class.
     */
    private static class MethodValidator extends OptionalClassProxy.MethodValidator {
        public void validate(Class containingClass)
            throws Exception {

            // The credential's proxied class is the parameter type; if that proxy is invalid,
            // getProxiedClass throws and this proxy stays invalid too.
            method_setSSLCredentials_OracleSSLCredential = getMethod(containingClass,
                "setSSLCredentials", new Class[] {OracleSSLCredentialProxy.META_DATA.getProxiedClass()});

            method_getSSLSocketFactory = getMethod(containingClass,
                "getSSLSocketFactory", null);
        }
    }
}
