package app.util;

/**
 * String joining helpers.
 */
public class TextFormatter {
    public static String concat(String a, String b) {
        return a + b;
    }

    /**
     * A builder that starts with s; callers append to it and call toString().
     */
    public static StringBuilder builder(String s) {
        return new StringBuilder(s);
    }
}
