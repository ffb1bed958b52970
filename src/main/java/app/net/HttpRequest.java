/*
 * Describes one HTTP call: target URL, method, headers, body, content type, connect and read
 * timeouts, and retry settings.
 */
package app.net;

import java.util.Map;

/**
 * http 请求的属性
 */
public interface HttpRequest {
    Map<String, String> getHeaders();
    String getBody();
    boolean isRetryable();
    int getRetryCount();
    String getRequestUrl();
    String getContentType();
    String getMethod();
    int getReadTimeout();
    int getConnectTimeout();
}
