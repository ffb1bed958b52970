/*
 * Listener handed the completed Request together with its result object.
 */
package app.net;

public interface ResultListener extends Listener {
    void onResult(Request request, Object result);
}
