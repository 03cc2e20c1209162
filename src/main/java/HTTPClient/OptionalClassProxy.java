package HTTPClient;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This is a base class used by proxy class implementations. Proxy class
 * implementations are used for a class that may not be available in a given
 * runtime environment.
 * 
 * <p>Subclasses of this class
 * <ol>
 *   <li>load the
 *     {@link Class proxiedClass} that the proxy class proxies and validate
 *     its methods through a {@link MethodValidator}.
 *   <li>only if (1) completes successfully, can create and use instances
 *     of the proxied class.
 * </ol>
 * 
 * <p>If loading or validation fails, the failure is logged through the
 * logger obtained from {@link HttpClientLoggerFactory}, and the proxy is
 * treated as invalid.
 * 
 * <p>For developers of proxy class implementations: In addition to extending
 * this class, implementers have to create an inner class extending
 * {@link MethodValidator} that looks up the methods of the given
 * (as a parameter) <code>containingClass</code>.
 */
abstract class OptionalClassProxy {
    // static constants used so that each subclass need not declare them
    protected final static boolean IS_VALID = true,
        SILENTLY = true,
        NULL_OK = true;


    /**
     * Close the gate on using all proxy classes.
     */
    private static boolean isAllEnabled = true;

    /**
     * Class loaders per URL, and the known good mappings
     * validProxiesMap[proxySubclass] = proxiedClass.
     */
    private static Hashtable url_to_classLoader_map = new Hashtable(10);
    /**
     * Holds only subclasses whose proxied class loaded and passed validation, so a missing key
     * means the proxy is not usable. Entries are never removed, so once a subclass is valid it
     * stays valid apart from the isAllEnabled switch.
     */
    private static Hashtable validProxiesMap = new Hashtable(10);

    /**
     * Assigned only by the constructors, and only after the instance check or the instantiation
     * has succeeded. A failed constructor throws, so no proxy exists with this field unset.
     */
    private Object proxiedObject = null;


    /**
     * Creates at most one loader per URL. The map is read once without the lock and again under
     * it, so two threads racing on the same URL still share one loader. Sharing matters because a
     * class defined by two loaders gives two distinct Class objects, and the isInstance checks
     * would then fail across them.
     */
    private static URLClassLoader getUrlClassloader(URL url) {
        if (null == url) {
            throw new IllegalArgumentException("Non-null URL object expected.");
        }

        URLClassLoader output = (URLClassLoader)url_to_classLoader_map.get(url);
        if (null == output) {
            synchronized(url_to_classLoader_map) {
                output = (URLClassLoader)url_to_classLoader_map.get(url);
                if (null == output) {
                    output = Util.newPrivilegedURLClassLoader(new URL[] {url});

                    url_to_classLoader_map.put(url, output);
                }
            }
        }

        return output;
    }

    private static Class getValidProxy(Class proxySubclass) {
        if (null == proxySubclass) {
            throw new IllegalArgumentException("Non-null proxy subclass expected.");
        }

        return (Class)validProxiesMap.get(proxySubclass);
    }

    private static void setValidProxy(Class proxySubclass, Class proxiedClass) {
        if (null == proxySubclass) {
            throw new IllegalArgumentException("Non-null proxy subclass expected.");
        }
        if (null == proxiedClass) {
            throw new IllegalArgumentException("Non-null proxied class expected.");
        }

        validProxiesMap.put(proxySubclass, proxiedClass);
    }


    /**
     * Load the proxied class through a class loader.
     */
    static Class loadClass(String className, URL classUrl)
        throws Exception {

        // An empty name is rejected here rather than being handed to the class loader.
        if (null == className || "".equals(className)) {
            throw new IllegalArgumentException("Non-null and non-empty className expected.");
        }

        // without a URL, use the class loader of this class.
        ClassLoader loader = null;
        // The loader is chosen in this order: the URL's own loader, then this class's loader, then
        // the thread context loader if the previous one is null.
        if (null == classUrl) {
            loader = OptionalClassProxy.class.getClassLoader();
        }
        else {
            loader = getUrlClassloader(classUrl);
        }
        if (null == loader) {
            loader = Thread.currentThread().getContextClassLoader();
        }

        Class output = loader.loadClass(className);
        // Guard so that callers never receive a null Class.
        if (null == output) {
            throw new NullPointerException(
                    "loadClass returned null for '" + className + "'.");
        }
        return output;
    }


    /**
     * Returns <code>true</code> if and only if the proxiedClass (which
     * corresponds to the proxySubclass) was successfully loaded and
     * passed validation.
     */
    protected static boolean loadClass(ProxyMetaData proxyMetaData,
            MethodValidator methodValidator, URL optionalUrl, boolean silently)
        throws RuntimeException, IllegalArgumentException {

        if (null == proxyMetaData) {
            throw new IllegalArgumentException("Non-null proxy meta data expected.");
        }

        // A subclass that is already valid skips loading and validation. A failed attempt is not
        // recorded, so every later call tries the load again.
        Class proxiedClass = getValidProxy(proxyMetaData.getProxySubclass());
        if (null == proxiedClass) {
            try {
                proxiedClass = loadClass(proxyMetaData.getProxiedClassName(), optionalUrl);

                // With a null validator, a class that loads is accepted without any method
                // lookups.
                if (null != methodValidator) {
                    methodValidator.validate(proxiedClass);
                }
                // if this spot is reached, everything has been setup correctly.
                setValidProxy(proxyMetaData.getProxySubclass(), proxiedClass);
            }
            catch (Exception e) {
                // Failures are logged only at FINER.
                if (logger.isLoggable(Level.FINER)) {
                    logger.log(Level.FINER, "Unable to initialize proxy for '"
                            + proxyMetaData.getProxiedClassName()
                            + "'."
                            , e);
                }

                // When silently is true, the failure is reported only through the false result
                // below.
                if (false == silently) {
                    throw new RuntimeException("Unable to initialize proxy for '"
                            + proxyMetaData.getProxiedClassName()
                            + "'."
                            , e);
                }
                // else logging has occured so there is nothing to do here.
            }
        }

        // This is still false while isAllEnabled is false, even if the class loaded.
        return isValid(proxyMetaData.getProxySubclass());
    }


    protected static Method getMethod(final Class containingClass,
            final String methodName, final Class[] methodFormalParameters)
        throws Exception {

        if (null == containingClass) {
            throw new IllegalArgumentException("Non-null containingClass expected.");
        }
        if (null == methodName || "".equals(methodName)) {
            throw new IllegalArgumentException("Non-null, non-empty methodName expected.");
        }

        final Method output;
        try {
            // The lookup runs inside doPrivileged, so under a security manager it is checked
            // against this code's permissions rather than the callers'.
            output = (Method)AccessController.doPrivileged(
                    new PrivilegedExceptionAction() {
                            public Object run() throws NoSuchMethodException {
                                // A null parameter array selects the public method that takes no
                                // arguments.
                                return containingClass.getMethod(methodName, methodFormalParameters);
                            }
                        }
                    );
        }
        catch(PrivilegedActionException e) {
            // run only declares NoSuchMethodException, so the cast holds and the caller sees that
            // exception unwrapped.
            throw (NoSuchMethodException)e.getException();
        }


        if (null == output) {
            throw new NullPointerException(
                    "getMethod returned null for '"
                    + Util.formatMethodSignature(methodName, methodFormalParameters)
                    + "' of class '"
                    + containingClass.getName()
                    + "'.");
        }
        return output;
    }

    protected static Constructor getConstructor(Class containingClass, Class[] formalParameters)
        throws Exception {

        if (null == containingClass) {
            throw new IllegalArgumentException("Non-null containingClass expected.");
        }

        // Only public constructors are found.
        Constructor output = containingClass.getConstructor(formalParameters);
        if (null == output) {
            throw new NullPointerException(
                    "getConstructor returned null for '"
                    + Util.formatMethodSignature(containingClass.getName(), formalParameters)
                    + "'."
                    );
        }
        return output;
    }


    /**
     * Create a proxy from a given object of a given class.
     *
     * @param proxyMetaData - cannot be null.
     * @param proxiedObject - must be non-null and an instance of the proxied class
     * @throws OptionalClassProxyException if the proxy class declared in
     * <code>proxyMetaData</code> is not valid.
     * @throws IllegalArgumentException if there is an illegal argument or if
     * the proxiedObject is not an instance of the class defined in the
     * <code>ProxyMetaData</code> object.
     */
    protected OptionalClassProxy(ProxyMetaData proxyMetaData, Object proxiedObject)
        throws OptionalClassProxyException, IllegalArgumentException {

        if (null == proxyMetaData) {
            throw new IllegalArgumentException("Non-null proxy meta data expected.");
        }
        if (null == proxiedObject) {
            throw new IllegalArgumentException(
                    "Expected proxiedObject to be a non-null instance of the proxied class '"
                    + proxyMetaData.getProxiedClassName()
                    + "'.");
        }

        // isInstance goes through checkValid, so an invalid proxy throws
        // OptionalClassProxyException here before any type test.
        if (false == isInstance(proxyMetaData.getProxySubclass(), proxiedObject)) {
            throw new IllegalArgumentException(
                    "Given object is an instance of class '"
                    + proxiedObject.getClass().getName()
                    + "', which is not an"
                    + " instance of the proxied class '"
                    + proxyMetaData.getProxiedClassName()
                    + "'.");
        }

        // only set <this>.proxiedObject if the above exceptions weren't thrown.
        this.proxiedObject = proxiedObject;
    }


    /**
     * Attempt to construct an instance of the given proxied
     * class using a default constructor. 
     */
    protected OptionalClassProxy(ProxyMetaData proxyMetaData)
        throws OptionalClassProxyException, IllegalArgumentException {
        // The two nulls select the no-argument newInstance path.
        this(proxyMetaData, null, null);
    }


    /**
     * Attempt to construct an instance of the given proxied
     * class. If <code>constructor</code> is <code>null</code>,
     * then a default constructor is used.
     */
    protected OptionalClassProxy(ProxyMetaData proxyMetaData,
            Constructor constructor,
            Object[] proxiedClassConstructorActualParameters)
        throws OptionalClassProxyException, IllegalArgumentException {

        // proxyMetaData must be non-null; it is used without a check. This call throws if the
        // proxy is invalid or all proxies are disabled.
        checkValid(proxyMetaData.getProxySubclass());
        Class proxiedClass = getProxiedClass(proxyMetaData.getProxySubclass());

        // The constructor must be declared by the proxied class itself; one declared by a
        // superclass is rejected.
        if (null != constructor &&
               false == constructor.getDeclaringClass().equals(proxiedClass)) {

            throw new IllegalArgumentException("Constructor '"
                    + constructor.toString()
                    + "' is not declared by class '"
                    + proxiedClass.getName()
                    + "'.");
        }

        try {
            if (null == constructor) {
                proxiedObject = proxiedClass.newInstance();
            }
            else {
                proxiedObject = constructor.newInstance(proxiedClassConstructorActualParameters);
            }

        }
        catch (Exception e) {
            String message = "Unable to instantiate '"
                + proxiedClass.getName()
                + "'.";

            if (logger.isLoggable(Level.FINER)) {
                logger.log(Level.FINER, message, e);
            }

            // The flag passed is IS_VALID (true). checkValid passes false, which is how callers
            // can tell an instantiation failure apart from an unusable proxy.
            throw new OptionalClassProxyException(message, e, IS_VALID);
        }
    }


    /**
     * Invokes <code>method</code> on the proxied object. An exception thrown
     * by the invoked method is rethrown; other failures are wrapped in an
     * <code>OptionalClassProxyException</code>.
     */
    protected final Object invokeMethod(ProxyMetaData proxyMetaData, Method method,
            Object[] methodActualParameters, Class expectedReturnType)
        throws Exception {

        // The name is taken before the argument checks so that the log message can be built even
        // when method is null.
        String methodName = null == method ? "" : method.getName();
        String logMessage = "invokeMethod: '"
                            + methodName
                            + "'. ";

        try {
            if (null == proxyMetaData) {
                throw new IllegalArgumentException("Non-null proxy meta data expected.");
            }
            if (null == method) {
                throw new IllegalArgumentException("Non-null method expected.");
            }
            if (null == expectedReturnType) {
                throw new IllegalArgumentException("Non-null expectedReturnType expected.");
            }

            // Validity is checked on every call, so setAllEnabled(false) also stops invocations on
            // proxies that were already built.
            checkValid(proxyMetaData.getProxySubclass());
        }
        catch (Exception e) {
            if (logger.isLoggable(Level.FINER)) {
                logger.log(Level.FINER, logMessage, e);
            }
            // Argument and validity failures are logged and rethrown unchanged.
            throw e;
        }
        Object obj = getProxiedObject();

        Object o = null;
        try {
            o = method.invoke(obj, methodActualParameters);
        }
        catch (InvocationTargetException e) {
            if (logger.isLoggable(Level.FINER)) {
                logger.log(Level.FINER, logMessage, e);
            }

            // rethrow "originating" Exception
            Throwable cause = e.getCause();
            // Only a cause that is an Exception is unwrapped. An Error cause stays wrapped in the
            // InvocationTargetException.
            if (cause instanceof Exception) {
                throw(Exception)cause;
            }
            throw e;
        }
        catch (Exception e) {
            if (logger.isLoggable(Level.FINER)) {
                logger.log(Level.FINER, logMessage, e);
            }

            // Reflection failures such as IllegalAccessException are wrapped with the flag set to
            // true.
            throw new OptionalClassProxyException(logMessage, e, IS_VALID);
        }

        // make sure the correct type was returned.
        boolean isValidReturnedObject = isReturnedValid(NULL_OK, o,
            expectedReturnType, methodName);

        // NULL_OK accepts null for any expected type, which covers void methods, for which invoke
        // returns null. A non-null value of the wrong type still fails.
        if (false == isValidReturnedObject) {
            throw new OptionalClassProxyException(logMessage, IS_VALID);
        }

        return o;
    }


    protected final Object getProxiedObject() {
        return this.proxiedObject;
    }


    static boolean isValid(Class proxySubclass) throws IllegalArgumentException {
        // The global switch is tested before the null check, so while disabled even a null
        // argument returns false instead of throwing.
        if (false == isAllEnabled()) {
            return false;
        }

        if (null == proxySubclass) {
            throw new IllegalArgumentException("Non-null proxy subclass expected.");
        }

        Class proxiedClass = getValidProxy(proxySubclass);
        return null != proxiedClass;
    }


    static Class getProxiedClass(Class proxySubclass)
        throws IllegalArgumentException, OptionalClassProxyException {

        // checkValid runs first, so the value returned is never null.
        checkValid(proxySubclass);
        Class proxiedClass = getValidProxy(proxySubclass);

        return proxiedClass;
    }


    /**
     * Check the validity of the subclass. Throw an exception if the
     * subclass proxy is not valid.
     */
    protected static void checkValid(Class proxySubclass)
        throws OptionalClassProxyException, IllegalArgumentException {

        if (null == proxySubclass) {
            throw new IllegalArgumentException("Non-null proxy subclass expected.");
        }

        if (false == isValid(proxySubclass)) {
            String message = ("Called invalid OptionalClassProxy subclass '"
                    + proxySubclass.getName()
                    + "'.");

            if (logger.isLoggable(Level.FINER)) {
                logger.log(Level.FINER, message);
            }

            // The flag passed is false (!IS_VALID).
            throw new OptionalClassProxyException(message, !IS_VALID);
        }
    }


    /**
     *
     * @throws IllegalArgumentException if there was an illegal argument.
     * @throws OptionalClassProxyException if the given proxy class was invalid.
     */
    static boolean isInstance(Class proxySubclass, Object testObject)
        throws OptionalClassProxyException, IllegalArgumentException {

        // A null testObject gives false, because Class.isInstance(null) is false.
        Class proxiedClass = getProxiedClass(proxySubclass);

        // make sure that the testObject is a valid proxiedClass
        return proxiedClass.isInstance(testObject);
    }


    protected static boolean isAllEnabled() {
        return isAllEnabled;
    }


    /**
     * Enables or disables all proxy classes and returns the previous setting.
     */
    protected static boolean setAllEnabled(boolean allEnabled) {
        // The previous value is returned so that callers can restore it, for example prev =
        // setAllEnabled(false); ...; setAllEnabled(prev).
        boolean oldIsAllEnabled = isAllEnabled;
        isAllEnabled = allEnabled;

        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, "OptionalClassProxy.setAllEnabled() set to '"
                    + allEnabled
                    + "', was '"
                    + oldIsAllEnabled
                    + "'."
                    );
        }

        return oldIsAllEnabled;
    }


    /**
     * Verify that <code>returnedObject</code> is valid.
     *
     * @param isNullReturnedObjectOk a <code>null</code>
     *   <code>returnedObject</code> is valid if this is <code>true</code>
     *   or if <code>expectedClass</code> is <code>void.class</code>.
     * @param expectedClass in the event that
     *   <code>(null != returnedObject)</code> <code>returnedObject</code> is
     *   then checked to make sure that it is an instance of
     *   <code>expectedClass</code>. To treat this as a void method, call
     *   <code>isReturnedValid(isNullReturnedObjectOk,
     *   returnedObject, void.class, callingMethod)</code>.
     * @param callingMethod must be non-empty; used in log messages.
     */
    static boolean isReturnedValid(boolean isNullReturnedObjectOk,
            Object returnedObject, Class expectedClass, String callingMethod)
        throws IllegalArgumentException {

        if (null == expectedClass) {
            throw new IllegalArgumentException("Non-null expectedClass expected.");
        }
        if (null == callingMethod || "".equals(callingMethod)) {
            throw new IllegalArgumentException("Non-empty callingMethod expected.");
        }

        // A null return with void.class is valid whatever the flag says. A null return with
        // String.class and the flag false is invalid.
        if (null == returnedObject) {
            if (expectedClass.equals(void.class) == false) {
                if (false == isNullReturnedObjectOk) {
                    if (logger.isLoggable(Level.FINER)) {
                        logger.log(Level.FINER, callingMethod
                               + " expected non-null returned object.");
                    }

                    return false;
                }
            }
        }
        else { // check type returned
            // Class.isInstance is always false for a primitive class, so a non-null return checked
            // against int.class fails. Callers must pass the wrapper class, such as Integer.class.
            if (false == expectedClass.isInstance(returnedObject)) {
                if (logger.isLoggable(Level.FINER)) {
                    logger.log(Level.FINER, callingMethod
                           + " expected returned object of type '"
                           + expectedClass.getName()
                           + "', but returned object was of type '"
                           + returnedObject.getClass().getName()
                           + "'.");
                }

                return false;
            }
        }

        return true;
    }


    /**
     * Class which needs to be inherited from. Implement the
     * {@link #validate(Class)} method.
     */
    abstract static class MethodValidator {
        /**
         * Implementations of this method look up the methods of the loaded
         * proxied class and store them in the private static fields of the
         * corresponding proxy class. Any exception thrown marks the proxy
         * as invalid.
         */
        public abstract void validate(Class containingClass) throws Exception;
    }


    /**
     * Wrapper class to send logic for a given class to the
     * <code>OptionalClassProxy</code> super class.
     *
     * This class is handy for passing around all the data needed to support
     * a given subclass of <code>OptionalClassProxy</code>.
     */
    public static class ProxyMetaData {
        /**
         * Both fields are checked to be non-null and empty names are rejected; neither field
         * changes after construction.
         */
        private Class proxySubclass;
        private String proxiedClassName;

        public ProxyMetaData(Class proxySubclass, String proxiedClassName) {
            if (null == proxySubclass) {
                throw new IllegalArgumentException("Non-null proxy subclass expected.");
            }
            if (null == proxiedClassName || "".equals(proxiedClassName)) {
                throw new IllegalArgumentException("Non-null and non-empty proxied-class name expected.");
            }

            this.proxySubclass = proxySubclass;
            this.proxiedClassName = proxiedClassName;
        }


        public final Class getProxySubclass() {
            return this.proxySubclass;
        }

        public final String getProxiedClassName() {
            return this.proxiedClassName;
        }


        public final boolean isValid() {
            return OptionalClassProxy.isValid(this.proxySubclass);
        }


        public final boolean isInstance(Object testObject) {
            return OptionalClassProxy.isInstance(this.proxySubclass, testObject);
        }


        public final Class getProxiedClass() {
            return OptionalClassProxy.getProxiedClass(this.proxySubclass);
        }
    }

    private static Logger logger;
    static {
        // This runs before the static initializer of any subclass, so the logger is already set
        // when a subclass calls loadClass during its own initialization.
        logger = HttpClientLoggerFactory.getLogger(OptionalClassProxy.class.getName());
    }

}
