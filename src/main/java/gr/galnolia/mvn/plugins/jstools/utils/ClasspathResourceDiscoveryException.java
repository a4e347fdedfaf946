package gr.galnolia.mvn.plugins.jstools.utils;

/**
 * Thrown when a problem occurs in ClasspathResourceDiscovery
 *
 */
public class ClasspathResourceDiscoveryException extends RuntimeException {
    /**
     * Unchecked exception, so callers need not declare it. The fixed serial version keeps
     * serialized instances readable while the class has no fields of its own.
     */
    private static final long serialVersionUID = 0L;

    /**
     * Default constructor of ClasspathResourceDiscoveryException.
     */
    public ClasspathResourceDiscoveryException() {
    }

    /**
     * Constructs a ClasspathResourceDiscoveryException with the specified
     * detail message.
     *
     * @param msg a message describing what actually happened
     */
    public ClasspathResourceDiscoveryException(String msg) {
        super(msg);
    }

    /**
     * Constructs a ClasspathResourceDiscoveryException with the specified
     * detail message and cause.
     *
     * @param msg a message describing what actually happened
     * @param e the Throwable that cause the exception
     */
    public ClasspathResourceDiscoveryException(String msg, Throwable e) {
        super(msg, e);
    }
}
