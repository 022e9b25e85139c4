// API server replacement for the app's server (which can't be had): a handler's refusal.
package apiserver;

/**
 * Ends a call with {"header":{"status":"500","msg":message,"success":false}}.
 */
public class Fail extends Exception {
    public final String status;

    public Fail(String message) {
        this("500", message);
    }

    Fail(String status, String message) {
        super(message);
        this.status = status;
    }
}
