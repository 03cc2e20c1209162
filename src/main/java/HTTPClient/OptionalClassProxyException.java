/*
 * Unchecked exception raised by OptionalClassProxy that carries one boolean flag;
 * OptionalClassProxy passes IS_VALID (true) after instantiation or invocation failures and
 * !IS_VALID (false) when checkValid finds the subclass not valid.
 */
package HTTPClient;

/**
 * This is a generic exception class.
 */
public class OptionalClassProxyException extends RuntimeException {
    /**
     * Set only by the constructors, so it stays fixed once the exception exists.
     */
    private boolean wasProxyInvalid = false;


    public OptionalClassProxyException(boolean wasProxyInvalid) {
        super();

        this.wasProxyInvalid = wasProxyInvalid;
    }


    public OptionalClassProxyException(String message, boolean wasProxyInvalid) {
        super(message);

        this.wasProxyInvalid = wasProxyInvalid;
    }


    public OptionalClassProxyException(Throwable cause, boolean wasProxyInvalid) {
        super(cause);

        this.wasProxyInvalid = wasProxyInvalid;
    }


    public OptionalClassProxyException(String message, Throwable cause, boolean wasProxyInvalid) {
        super(message, cause);

        this.wasProxyInvalid = wasProxyInvalid;
    }


    public boolean isWasProxyInvalid() {
        return wasProxyInvalid;
    }
}
