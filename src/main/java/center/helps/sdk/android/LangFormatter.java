/*
 * Normalizes a language tag to lowercase with hyphens, so "en_US" becomes "en-us". Null stays
 * null.
 */
package center.helps.sdk.android;

import java.util.Locale;

final class LangFormatter {

    static String format(String lang) {
        return lang == null ? null : lang.toLowerCase(Locale.ROOT).replace('_', '-');
    }
}
