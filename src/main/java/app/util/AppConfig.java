/*
 * Process-wide settings read statically, such as host by ApiRequest; each starts empty.
 */
package app.util;

public class AppConfig {
    public static String host = "";
    public static String appId = "";
    public static String secretKey = "";
}
