package HTTPClient;

import java.util.logging.Logger;

/**
 * Gives the loggers of this package, from java.util.logging.
 */
class HttpClientLoggerFactory {
    static Logger getLogger(String name) {
        return Logger.getLogger(name);
    }
}
