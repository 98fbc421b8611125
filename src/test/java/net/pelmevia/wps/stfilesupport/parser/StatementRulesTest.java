/*
 * Runs the checking passes in order. StParserUtils.parser builds the tree, runVariableDeclVisitor
 * collects declarations into Variable entries keyed by upper-cased name along with declaration
 * errors, and runStatementVisitor checks the statements against that map. Each check gets a file p
 * created in a new st folder of Line1, and its extension, stp or stf, changes which sections are
 * allowed. statementErrors first asserts that the declarations have no errors, so every message it
 * returns comes from the statement pass.
 */
package net.pelmevia.wps.stfilesupport.parser;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.pelmevia.wps.stapi.StEnum;
import net.pelmevia.wps.stapi.StError;
import net.pelmevia.wps.stfilesupport.compiler.Variable;
import net.pelmevia.wps.stfilesupport.parser.data.DataType;
import net.pelmevia.wps.stfilesupport.parser.jcc.Node;
import net.pelmevia.wps.stfilesupport.parser.stmt.StatementVisitor;
import net.pelmevia.wps.stfilesupport.parser.var.VariableDeclVisitor;
import net.pelmevia.wps.stfilesupport.utils.StParserUtils;
import net.pelmevia.wps.wpsprojectapi.ConfigurationFixture;

import org.junit.Test;
import org.openide.filesystems.FileObject;

import static org.junit.Assert.*;

/**
 * Rules of the declaration and statement checks of an ST program of a PLC300 resource.
 */
public class StatementRulesTest {

    /**
     * Creates an empty file p with the given extension in a new st folder of a newly built plant's
     * Line1; the stp and stf cases below show that the extension changes the declaration rules.
     */
    private static FileObject file(String ext) throws Exception {
        return ConfigurationFixture.createPlant().getFileObject("Line1").createFolder("st").createData("p", ext);
    }

    private static VariableDeclVisitor declarations(String text, FileObject file) throws Exception {
        Node root = StParserUtils.parser(text, null, file);
        return StParserUtils.runVariableDeclVisitor(root, file);
    }

    private static List<String> statementErrors(String text) throws Exception {
        FileObject file = file("stp");
        Node root = StParserUtils.parser(text, StEnum.STP, file);
        VariableDeclVisitor decls = StParserUtils.runVariableDeclVisitor(root, file);
        // The declaration errors serve as the assertion message, so a broken declaration shows up
        // directly rather than as a confusing statement error.
        assertEquals(decls.getErrors().toString(), 0, decls.getErrors().size());
        StatementVisitor visitor = StParserUtils.runStatementVisitor(root, file, decls.getVariables());
        return visitor.getErrors().stream().map(StError::getMessage).collect(Collectors.toList());
    }

    @Test
    public void declarationsGiveTypesLengthsGroupsAndValues() throws Exception {
        // a and b share one declaration, so both get INT and the folded initial value 2 + 12 = 14.
        // STRING[10] gives length 10, and ARRAY[0..3] has 3 - 0 + 1 = 4 elements, with its initial
        // list joined by commas.
        VariableDeclVisitor visitor = declarations("VAR\n a, b : INT := 2 + 3 * 4;\n s : STRING[10];\n v : ARRAY[0..3] OF BOOL := [TRUE, FALSE];\nEND_VAR\n"
                + "VAR CONSTANT k : REAL := 1.5; END_VAR", file("stp"));
        assertTrue(visitor.getErrors().isEmpty());
        Map<String, Variable> vars = visitor.getVariables();
        assertEquals("14", vars.get("B").initialValue);
        assertEquals(DataType.INT, vars.get("A").type);
        assertEquals(10, vars.get("S").length);
        assertEquals(4, vars.get("V").length);
        assertEquals("TRUE,FALSE", vars.get("V").initialValue);
        assertEquals(Variable.Modifier.CONSTANT, vars.get("K").modifier);
        // The constant is declared on the sixth line of the text, the line after END_VAR of the
        // first section.
        assertEquals(6, vars.get("K").line);
    }

    @Test
    public void declarationErrors() throws Exception {
        // The errors come in source order: the second a, the unknown type, 300 outside the -128 to
        // 127 range of SINT, and the VAR_GLOBAL section in a program file.
        List<String> errors = declarations("VAR a : INT; a : BOOL; t : NOSUCHTYPE; i : SINT := 300; END_VAR\nVAR_GLOBAL g : INT; END_VAR", file("stp"))
                .getErrors().stream().map(StError::getMessage).collect(Collectors.toList());
        assertEquals(List.of("Variable 'a' is already declared.", "Unknown type 'NOSUCHTYPE'.",
                "Initial value 300 does not fit type SINT.", "Section VAR_GLOBAL is not allowed in this file."), errors);
        // In an stf file, input and output sections are accepted, and a VAR_INPUT variable gets
        // the group VAR_IN.
        assertTrue(declarations("VAR_INPUT i : INT; END_VAR VAR_OUTPUT o : BOOL; END_VAR", file("stf")).getErrors().isEmpty());
        assertEquals("VAR_IN", declarations("VAR_INPUT i : INT; END_VAR", file("stf")).getVariables().get("I").group.name());
    }

    @Test
    public void statementErrors() throws Exception {
        String decls = "VAR b : BOOL; i : INT; a : ARRAY[0..3] OF BOOL; END_VAR VAR CONSTANT c : BOOL := TRUE; END_VAR\n";
        // a is declared 0..3, so index 4 is out of range.
        assertEquals(List.of("Array index out of range for variable 'a'."), statementErrors(decls + "b := a[4];"));
        assertEquals(List.of("Variable 'c' is constant."), statementErrors(decls + "c := b;"));
        assertEquals(List.of("Variable 'i' is not array."), statementErrors(decls + "b := i[1];"));
        assertEquals(List.of("Variable 'b' is not a struct."), statementErrors(decls + "b := b.x;"));
        // Assignment needs matching types; the message names the target's expected type first,
        // then the type found on the expression.
        assertEquals(List.of("Expected BOOL type for assign, but found INT type on expression"), statementErrors(decls + "b := i;"));
        assertEquals(List.of("Cannot find function 'NOSUCH'."), statementErrors(decls + "NOSUCH(b);"));
        // A WHILE loop is reported as an iteration statement.
        assertEquals(List.of("Iteration statements is not yet supported."), statementErrors(decls + "WHILE b DO b := FALSE; END_WHILE;"));
        // an operator without its function in the device's palette
        assertEquals(List.of("Unsuported operation."), statementErrors(decls + "i := i + 1;"));
        // a BOOL operator without a palette block runs on the stack, which takes BOOL operands only
        assertEquals(List.of(), statementErrors(decls + "b := b AND c;"));
        // When OR runs on the stack both operands must be BOOL, so the INT right operand is
        // reported.
        assertEquals(List.of("Expected BOOL type for right operator, but found INT type on expression"), statementErrors(decls + "b := b OR i;"));
        // a palette block checks its operand types
        assertEquals(List.of("Expected SINT, INT, DINT, USINT, UINT, UDINT types for right operator, but found BOOL type on expression"),
                statementErrors(decls + "i := i MOD b;"));
        // unary plus passes its operand through
        assertEquals(List.of(), statementErrors(decls + "b := +c;"));
    }
}
