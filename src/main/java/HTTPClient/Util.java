package HTTPClient;

import java.net.URL;
import java.net.URLClassLoader;
import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * Helpers for the classes of this package.
 */
class Util {
    /**
     * Creates a class loader over <code>urls</code> inside a privileged block, so under a
     * security manager it is checked against this code's permissions rather than the callers'.
     */
    static URLClassLoader newPrivilegedURLClassLoader(final URL[] urls) {
        return (URLClassLoader)AccessController.doPrivileged(
                new PrivilegedAction() {
                        public Object run() {
                            return new URLClassLoader(urls);
                        }
                    }
                );
    }


    /**
     * Formats a method for messages: its name, then the parameter types' names in brackets,
     * e.g. <code>setPrivateKey([B, java.lang.String)</code>. A null array gives
     * <code>name()</code>.
     */
    static String formatMethodSignature(String name, Class[] parameterTypes) {
        StringBuffer output = new StringBuffer(name).append('(');
        if (null != parameterTypes) {
            for (int i = 0; i < parameterTypes.length; i++) {
                if (0 != i) {
                    output.append(", ");
                }
                output.append(parameterTypes[i].getName());
            }
        }
        return output.append(')').toString();
    }
}
