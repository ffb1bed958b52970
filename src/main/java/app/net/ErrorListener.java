/*
 * Listener notified with the RequestError and any result when a request fails.
 */
package app.net;

/**
 * 错误反馈给接口使用者
 *
 */
public interface ErrorListener extends Listener {
    void onError(RequestError error, Object result);
}
