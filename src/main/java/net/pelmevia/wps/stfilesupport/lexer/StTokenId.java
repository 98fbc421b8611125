/*
 * A token kind of the ST editor: the words and symbols of the grammar (named by their spelling, so
 * a keyword's name is what completion inserts), identifiers, literals, comments, whitespace and
 * errors. The primary category picks the colouring; the secondary one is "autocomplete" for the
 * words that completion offers.
 */
package net.pelmevia.wps.stfilesupport.lexer;

import org.netbeans.api.lexer.TokenId;

public class StTokenId implements TokenId {

    private final String name;

    private final String primaryCategory;

    private final String secondaryCategory;

    private final int id;

    StTokenId(String name, String primaryCategory, String secondaryCategory, int id) {
        this.name = name;
        this.primaryCategory = primaryCategory;
        this.secondaryCategory = secondaryCategory;
        this.id = id;
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public int ordinal() {
        return id;
    }

    @Override
    public String primaryCategory() {
        return primaryCategory;
    }

    public String getSecondaryCategory() {
        return secondaryCategory;
    }
}
