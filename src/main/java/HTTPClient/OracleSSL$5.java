package HTTPClient;

import java.security.PrivilegedAction;

// Returns the System property <code>name</code>, or <code>defaultValue</code> if the
// property cannot be found.
class OracleSSL$5 implements PrivilegedAction {
    private final String name;
    private final String defaultValue;
    OracleSSL$5(String name, String defaultValue) { this.name = name; this.defaultValue = defaultValue; }

    public Object run() {
        // defaultValue is used only when the property is unset. A denied security check throws
        // SecurityException instead of returning it.
        return ((System.getProperty(name, defaultValue)));
    }
}
