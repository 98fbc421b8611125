/*
 * A file's controller that can be searched for a variable, an instance or a text. The search asks
 * every provider of a resource, lists the matches each one found under the provider's group and
 * shows in its editor the match the user picks.
 */
package net.pelmevia.wps.wpsprojectapi;

import java.util.HashSet;
import java.util.List;

public interface SearchProvider {

    /** What a search looks for. */
    enum Types {
        VARIABLE, INSTANCE, TEXT
    }

    /** The group under which the matches of a provider are listed. */
    enum Groups {
        SCREEN
    }

    Groups getSearchGroup();

    /**
     * Searches the file; the matches of an earlier search are dropped.
     *
     * @param tag what is looked for
     * @param types the kinds of places searched
     */
    void search(String tag, HashSet<Types> types);

    /**
     * @return the number of matches of the last search
     */
    int countFound();

    /**
     * @return a description of each match of the last search, in the order of their indexes
     */
    List<String> getResult();

    /**
     * Opens the editor of the file at a match.
     *
     * @param index the index of the match in {@link #getResult()}
     */
    void openSelection(int index);

    /**
     * Replaces the text of a match.
     *
     * @param index the index of the match in {@link #getResult()}
     * @param regSource the pattern replaced
     * @param regDest its replacement
     */
    void replaceSelection(int index, String regSource, String regDest);

}
