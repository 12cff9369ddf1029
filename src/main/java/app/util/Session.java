/*
 * Process-wide session state read statically; grayEnabled stays null until it is assigned.
 */
package app.util;

public class Session {
    public static String token = "";
    /** true sends X-Env "gray". */
    public static Boolean grayEnabled;
}
