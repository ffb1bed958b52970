/*
 * A request as seen by listeners: its URL, cache strategy and priority.
 */
package app.net;

import cache.CacheStrategy;

public interface Request {
    String getUrl();

    CacheStrategy getCacheStrategy();

    int getPriority();
}
