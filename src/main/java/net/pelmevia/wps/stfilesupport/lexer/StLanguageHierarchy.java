/*
 * The ST language of the editor: its token ids, made from the token kinds of the grammar
 * (StParserConstants), and its lexer. Registered for the ST MIME type so that the editor colours
 * .stp, .stf and .stv files.
 */
package net.pelmevia.wps.stfilesupport.lexer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.pelmevia.wps.stfilesupport.parser.jcc.StParserConstants;

import org.netbeans.api.editor.mimelookup.MimeRegistration;
import org.netbeans.api.lexer.Language;
import org.netbeans.spi.lexer.LanguageHierarchy;
import org.netbeans.spi.lexer.Lexer;
import org.netbeans.spi.lexer.LexerRestartInfo;

public class StLanguageHierarchy extends LanguageHierarchy<StTokenId> {

    public static final String MIME_TYPE = "text/x-st";

    /**
     * One id per grammar token kind (the ids' ordinals are the kinds), then the ids of the text
     * the parser skips: whitespace and comments.
     */
    public static final Collection<StTokenId> TOKENS;

    static final StTokenId WHITESPACE;

    static final StTokenId COMMENT;

    private static final Map<String, StTokenId> BY_NAME = new HashMap<>();

    static {
        List<StTokenId> tokens = new ArrayList<>();
        String[] images = StParserConstants.tokenImage;
        for (int kind = 0; kind < images.length; kind++) {
            String image = images[kind];
            String name;
            String category;
            String secondary = null;
            if (image.startsWith("\"") && image.endsWith("\"")) {
                name = image.substring(1, image.length() - 1);
                if (name.matches("[A-Z_]+")) {
                    category = "keyword";
                    secondary = "autocomplete";
                } else {
                    category = "operator";
                }
            } else {
                name = image.replaceAll("[<>]", "");
                category = name.endsWith("LITERAL") ? (name.startsWith("STRING") ? "string" : "number")
                        : name.endsWith("COMMENT") ? "comment" : name.equals("IDENTIFIER") ? "identifier"
                        : name.equals("DIRECT_ADDRESS") ? "identifier" : "error";
            }
            if (BY_NAME.containsKey(name)) {
                // the skipped characters of the grammar ("\n", "(*" ...) are covered by the two ids below
                name = name + "#" + kind;
                category = "whitespace";
                secondary = null;
            }
            StTokenId id = new StTokenId(name, category, secondary, kind);
            BY_NAME.put(name, id);
            tokens.add(id);
        }
        WHITESPACE = new StTokenId("WHITESPACE", "whitespace", null, images.length);
        COMMENT = new StTokenId("COMMENT", "comment", null, images.length + 1);
        tokens.add(WHITESPACE);
        tokens.add(COMMENT);
        TOKENS = Collections.unmodifiableList(tokens);
    }

    private static final Language<StTokenId> LANGUAGE = new StLanguageHierarchy().language();

    @MimeRegistration(mimeType = MIME_TYPE, service = Language.class)
    public static Language<StTokenId> getLanguage() {
        return LANGUAGE;
    }

    /**
     * @return the id of a grammar token kind
     */
    static StTokenId getToken(int kind) {
        return ((List<StTokenId>) TOKENS).get(kind);
    }

    /**
     * @return the id of a word or symbol by its upper-case spelling, null when it is none
     */
    static StTokenId getToken(String spelling) {
        StTokenId id = BY_NAME.get(spelling);
        return id != null && !id.primaryCategory().equals("whitespace") ? id : null;
    }

    @Override
    protected Collection<StTokenId> createTokenIds() {
        return TOKENS;
    }

    @Override
    protected Lexer<StTokenId> createLexer(LexerRestartInfo<StTokenId> info) {
        return new StLexer(info);
    }

    @Override
    protected String mimeType() {
        return MIME_TYPE;
    }
}
