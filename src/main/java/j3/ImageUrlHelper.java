/*
 * Builds the single text in which a review keeps several image addresses. Entries are joined in
 * list order with "#@@#" between them.
 */
package j3;

import java.util.ArrayList;

/**
 * Joins a list of image addresses into the one text the reviews keep, "#@@#" between them.
 */
public final class ImageUrlHelper {

    private ImageUrlHelper() {
    }

    /**
     * null entries are always dropped, and blank ones are dropped only when skipEmpty is set:
     * ["a", "", "b"] gives "a#@@#b" with true and "a#@@##@@#b" with false.
     */
    public static String fromList(ArrayList urls, boolean skipEmpty) {
        StringBuilder joined = new StringBuilder();
        for (Object url : urls) {
            if (url == null || (skipEmpty && url.toString().trim().isEmpty())) {
                continue;
            }
            // The separator depends on what has been built so far, so a leading empty entry adds
            // no separator after itself: ["", "b"] with false gives "b".
            if (joined.length() > 0) {
                joined.append("#@@#");
            }
            joined.append(url);
        }
        return joined.toString();
    }
}
