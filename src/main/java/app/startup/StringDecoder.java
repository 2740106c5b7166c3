/*
 * Returns its argument unchanged, so every call, including one with null, gives back exactly what
 * it was given.
 */
package app.startup;

/**
 * Stand-in for the second stage of the app's hidden-string decoding, which the first commit does
 * not hold. It returns its input unchanged; nothing here decodes the hidden strings.
 */
public final class StringDecoder {
    public static String decode(String text) {
        return text;
    }
}
