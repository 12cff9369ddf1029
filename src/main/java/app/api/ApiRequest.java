/*
 * Base for requests to the app's API; the host is read from AppConfig.host on every call.
 */
package app.api;

import app.request.RequestBase;
import app.util.AppConfig;

public abstract class ApiRequest extends RequestBase {
    /** Must be non-empty for {@link #upload} to send anything. */
    public String uploadPath;

    @Override
    public String getHost() {
        return AppConfig.host;
    }
}
