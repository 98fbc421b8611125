/*
 * Splits the text of an ST editor into tokens for colouring: whitespace, comments ((* *) and //),
 * strings, numbers (with based and typed forms), direct addresses, words (a keyword of the
 * grammar or an identifier) and symbols (the longest symbol of the grammar). Anything else is one
 * error token.
 */
package net.pelmevia.wps.stfilesupport.lexer;

import org.netbeans.api.lexer.Token;
import org.netbeans.spi.lexer.Lexer;
import org.netbeans.spi.lexer.LexerInput;
import org.netbeans.spi.lexer.LexerRestartInfo;
import org.netbeans.spi.lexer.TokenFactory;

import net.pelmevia.wps.stfilesupport.parser.jcc.StParserConstants;

/**
 * Keeps no state between tokens, so the editor can restart lexing at any token boundary. A "(*"
 * comment spanning several lines is still read as one token.
 */
class StLexer implements Lexer<StTokenId> {

    private final LexerInput input;

    private final TokenFactory<StTokenId> tokenFactory;

    StLexer(LexerRestartInfo<StTokenId> info) {
        this.input = info.input();
        this.tokenFactory = info.tokenFactory();
    }

    /**
     * Each branch reads past the end of its token and backs up one character, so the token covers
     * exactly what stays read.
     */
    @Override
    public Token<StTokenId> nextToken() {
        int c = input.read();
        // Null is returned only when no character is left, and that ends lexing.
        if (c == LexerInput.EOF) {
            return null;
        }
        if (Character.isWhitespace(c)) {
            while (Character.isWhitespace(c)) {
                c = input.read();
            }
            input.backup(1);
            return token(StLanguageHierarchy.WHITESPACE);
        }
        // A "(*" comment runs to the first "*)" or to the end of the text. "previous" starts at 0,
        // so the text "(*)" does not close itself: the closing '*' must be a separate character.
        if (c == '(' && peek() == '*') {
            input.read();
            int previous = 0;
            while ((c = input.read()) != LexerInput.EOF && !(previous == '*' && c == ')')) {
                previous = c;
            }
            return token(StLanguageHierarchy.COMMENT);
        }
        // The line end is not consumed here, so it becomes part of the next whitespace token.
        if (c == '/' && peek() == '/') {
            while ((c = input.read()) != LexerInput.EOF && c != '\n' && c != '\r') {
            }
            if (c != LexerInput.EOF) {
                input.backup(1);
            }
            return token(StLanguageHierarchy.COMMENT);
        }
        // The string ends at a quote, a newline or the end of the text. A '$' skips the character
        // after it, so in 'it$'s' the escaped quote does not end the string.
        if (c == '\'') {
            while ((c = input.read()) != LexerInput.EOF && c != '\'' && c != '\n') {
                if (c == '$') {
                    input.read();
                }
            }
            return token(StLanguageHierarchy.getToken(StParserConstants.STRING_LITERAL));
        }
        // A '.' is taken only when a digit follows. "16#FF" and "1.5" are each one token, but
        // "1..10" gives "1" followed by the symbol "..".
        if (Character.isDigit(c)) {
            while (isWordPart(c = input.read()) || c == '#' || (c == '.' && Character.isDigit(peek()))) {
            }
            input.backup(1);
            return token(StLanguageHierarchy.getToken(StParserConstants.INTEGER_LITERAL));
        }
        // A direct address such as "%IX0.1" takes letters, digits, '_' and dots.
        if (c == '%') {
            while (isWordPart(c = input.read()) || c == '.') {
            }
            input.backup(1);
            return token(StLanguageHierarchy.getToken(StParserConstants.DIRECT_ADDRESS));
        }
        if (isWordPart(c)) {
            while (isWordPart(c = input.read())) {
            }
            if (c == '#') {
                // a typed literal: INT#5, BOOL#TRUE, WORD#16#FF
                while (isWordPart(c = input.read()) || c == '#' || c == '.') {
                }
                input.backup(1);
                return token(StLanguageHierarchy.getToken(StParserConstants.TYPED_LITERAL));
            }
            input.backup(1);
            // The word is looked up in upper case, so keywords are recognized in any case. A word
            // without a keyword id becomes an identifier.
            StTokenId keyword = StLanguageHierarchy.getToken(input.readText().toString().toUpperCase());
            return token(keyword != null && "keyword".equals(keyword.primaryCategory()) ? keyword
                    : StLanguageHierarchy.getToken(StParserConstants.IDENTIFIER));
        }
        // the longest symbol of the grammar (two characters at most)
        int next = input.read();
        // Two characters are tried first, so ":=" becomes one symbol and is not split into ':' and
        // '='.
        if (next != LexerInput.EOF) {
            StTokenId symbol = StLanguageHierarchy.getToken(input.readText().toString());
            if (symbol != null) {
                return token(symbol);
            }
        }
        // At the end of the text nothing more was read, so no backup is needed there.
        input.backup(next == LexerInput.EOF ? 0 : 1);
        StTokenId symbol = StLanguageHierarchy.getToken(input.readText().toString());
        // A character that starts no known symbol becomes one ILLEGAL token.
        return token(symbol != null ? symbol : StLanguageHierarchy.getToken(StParserConstants.ILLEGAL));
    }

    /**
     * Reads one character and backs up again, so the token's extent is unchanged.
     */
    private int peek() {
        int c = input.read();
        input.backup(1);
        return c;
    }

    /**
     * Any Unicode letter or digit counts, as well as '_'.
     */
    private static boolean isWordPart(int c) {
        return c == '_' || Character.isLetterOrDigit(c);
    }

    /**
     * The token covers all characters read since the previous token.
     */
    private Token<StTokenId> token(StTokenId id) {
        return tokenFactory.createToken(id);
    }

    @Override
    public Object state() {
        return null;
    }

    @Override
    public void release() {
    }
}
