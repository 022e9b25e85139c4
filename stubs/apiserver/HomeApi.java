// API server replacement for the app's server (which can't be had): Home area handlers.
package apiserver;

final class HomeApi {
    static void register(ApiServer s) {
    }
}
