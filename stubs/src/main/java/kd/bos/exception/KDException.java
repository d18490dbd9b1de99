package kd.bos.exception;

/** Stand-in for Cosmic's KDException: the platform's unchecked business exception. */
public class KDException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public KDException(String message) {
        super(message);
    }
}
