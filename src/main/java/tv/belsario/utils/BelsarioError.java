package tv.belsario.utils;

/**
 * An SDK error: a message, and a code when the failure has one.
 */
public class BelsarioError extends Exception {

    private final String code;

    private BelsarioError(String code, String message) {
        super(message);
        this.code = code;
    }

    public static BelsarioError newError(String message) {
        return new BelsarioError(null, message);
    }

    public static BelsarioError newError(String code, String message) {
        return new BelsarioError(code, message);
    }

    @Override
    public String toString() {
        return code == null ? getMessage() : code + ": " + getMessage();
    }
}
