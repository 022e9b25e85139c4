// API server replacement for the app's server (which can't be had): a body sent without the header wrapper.
package apiserver;

/**
 * Returned by a handler whose answer has another top-level shape, e.g. the upload's {"list":[..]}.
 * A String body is sent verbatim, anything else as JSON.
 */
public final class Raw {
    public final Object body;

    public Raw(Object body) {
        this.body = body;
    }
}
