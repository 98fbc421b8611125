/*
 * Checks the ST editor support against a program file made in the plant fixture, and against a
 * literal that the lexer alone reads. StCompletionQuery.getVariables and Word.create work on the
 * opened Swing document at the given caret offsets. The lexer test drops whitespace tokens and
 * lists the primary category of each token that is left. It then collects the token ids whose
 * secondary category is autocomplete.
 */
package net.pelmevia.wps.stfilesupport.completion;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.text.Document;

import net.pelmevia.wps.stfilesupport.compiler.Variable;
import net.pelmevia.wps.stfilesupport.lexer.StLanguageHierarchy;
import net.pelmevia.wps.stfilesupport.lexer.StTokenId;
import net.pelmevia.wps.wpsprojectapi.ConfigurationFixture;
import net.pelmevia.wps.wpsprojectapi.Resource;

import org.junit.Test;
import org.netbeans.api.lexer.TokenHierarchy;
import org.netbeans.api.lexer.TokenSequence;
import org.openide.cookies.EditorCookie;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;

import static org.junit.Assert.*;

/**
 * Editing an ST program: the lexer gives the colouring categories, completion finds the word at the
 * caret and the variables the document declares, and offers the grammar's keywords.
 */
public class StCompletionTest {

    @Test
    public void documentVariablesAndWordAtCaret() throws Exception {
        FileObject plant = ConfigurationFixture.createPlant();
        FileObject file = plant.getFileObject("Line1").createFolder("st_program").createData("main", "stp");
        try (OutputStream out = file.getOutputStream()) {
            // The text ends in "motor.sp" with no newline, so offsets taken back from the document
            // length land inside that word.
            out.write("VAR\n  motor : INT;\n  run : BOOL;\nEND_VAR\nmotor.sp".getBytes(StandardCharsets.UTF_8));
        }
        Document document = DataObject.find(file).getLookup().lookup(EditorCookie.class).openDocument();

        Map<String, Variable> variables = StCompletionQuery.getVariables(document, Resource.fileOwnerQuery(file), null);
        // Names come back upper-case, in the order of declaration.
        assertEquals(List.of("MOTOR", "RUN"), List.copyOf(variables.keySet()));

        // The caret lies between "s" and "p" of "motor.sp". The word before the dot is the
        // description, the whole member is the subDescription, and only the part before the caret
        // becomes the filter.
        Word member = Word.create(document, document.getLength() - 1);
        assertEquals("MOTOR", member.description);
        assertEquals("SP", member.subDescription);
        assertEquals("S", member.filter);
        // Six back from the end falls after "mo" in "motor.sp". With the caret before the dot
        // there is no member, and the filter is "MO".
        Word name = Word.create(document, document.getLength() - 6);
        assertNull(name.subDescription);
        assertEquals("MO", name.filter);
    }

    @Test
    public void lexerCategoriesAndOfferedKeywords() {
        TokenSequence<StTokenId> ts = TokenHierarchy.create("VAR x : INT := 16#FF; (* c *) END_VAR 'a'", StLanguageHierarchy.getLanguage()).tokenSequence(StLanguageHierarchy.getLanguage());
        StringBuilder categories = new StringBuilder();
        while (ts.moveNext()) {
            if (!ts.token().id().primaryCategory().equals("whitespace")) {
                categories.append(ts.token().id().primaryCategory()).append(' ');
            }
        }
        // One category per token, in order: VAR, x, :, INT, :=, 16#FF, ;, the comment, END_VAR,
        // 'a'.
        assertEquals("keyword identifier operator keyword operator number operator comment keyword string ", categories.toString());
        List<String> offered = StLanguageHierarchy.TOKENS.stream()
                .filter(t -> "autocomplete".equals(t.getSecondaryCategory())).map(StTokenId::name).collect(Collectors.toList());
        assertTrue(offered.containsAll(List.of("END_IF", "VAR_INPUT", "BOOL", "TRUE")));
        // Keywords and type names are offered. The assignment operator := is not.
        assertFalse(offered.contains(":="));
    }
}
