/*
 * Parses ST text with StParser from a StringReader and inspects the tree it builds. Stp parses a
 * whole program, Vars stops after the declaration sections, and StParserUtils.parser is given a
 * StEnum file kind. Expression tests wrap their text in an assignment and take the expression node
 * of the first statement. They then either walk down with level to the node class of interest or
 * call calc to fold constants into a Data value. Identifiers come back upper-cased from getNAME,
 * while the token image keeps the source spelling.
 */
package net.pelmevia.wps.stfilesupport.parser;

import java.io.StringReader;

import net.pelmevia.wps.stapi.StEnum;
import net.pelmevia.wps.stfilesupport.parser.data.Data;
import net.pelmevia.wps.stfilesupport.parser.data.DataType;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeAddExpr;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeAssignStmt;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeExpression;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeFuncCall;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeFuncCallStmt;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeMultExpr;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeOperation;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeParamOutAssign;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodePrimaryExpr;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeSt;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeVarAccess;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeVarDecls;
import net.pelmevia.wps.stfilesupport.parser.jcc.ParseException;
import net.pelmevia.wps.stfilesupport.parser.jcc.SimpleNode;
import net.pelmevia.wps.stfilesupport.parser.jcc.StParser;
import net.pelmevia.wps.stfilesupport.parser.jcc.StParserConstants;
import net.pelmevia.wps.stfilesupport.utils.StParserUtils;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Rules of the ST grammar and of constant folding: precedence, calls, declarations and errors.
 */
public class StParserTest {

    /**
     * Parses text as a complete program; a ParseException propagates to the test.
     */
    private static NodeSt program(String text) throws ParseException {
        return new StParser(new StringReader(text)).Stp();
    }

    private static NodeExpression expression(String text) throws ParseException {
        // With no declarations in the text, child 0 of the root is this assignment.
        NodeSt root = program("x := " + text + ";");
        return ((NodeAssignStmt) root.jjtGetChild(0)).getNodeExpression();
    }

    /** Descends through the levels that hold a single operand. */
    private static SimpleNode level(SimpleNode node, Class<?> type) {
        // Always takes child 0, so the wanted node must lie on the first-child path.
        while (!type.isInstance(node)) {
            node = (SimpleNode) node.jjtGetChild(0);
        }
        return node;
    }

    @Test
    public void multiplicationBindsTighterThanAddition() throws Exception {
        // For a + b * c the add level has two children: the chain down to a, and a NodeOperation
        // for plus whose child holds the b * c product as a NodeMultExpr.
        NodeAddExpr add = (NodeAddExpr) level(expression("a + b * c"), NodeAddExpr.class);
        assertEquals(2, add.jjtGetNumChildren());
        NodeOperation plus = (NodeOperation) add.jjtGetChild(1);
        assertEquals(StParserConstants.PLUS, plus.getOPERATOR());
        NodeMultExpr mult = (NodeMultExpr) plus.jjtGetChild(0);
        assertEquals(StParserConstants.STAR, ((NodeOperation) mult.jjtGetChild(1)).getOPERATOR());
    }

    @Test
    public void constantsFoldWithPrecedenceAndParentheses() throws Exception {
        // Worked values: 2 + 3 * 4 is 2 + 12 = 14, the parentheses give 5 * 4 = 20, subtraction
        // folds left to right as (10 - 5) - 3 = 2, and 1 < 2 AND NOT FALSE is TRUE AND TRUE.
        assertEquals("14", expression("2 + 3 * 4").calc().toString());
        assertEquals("20", expression("(2 + 3) * 4").calc().toString());
        assertEquals("2", expression("10 - 5 - 3").calc().toString());
        assertEquals("TRUE", expression("1 < 2 AND NOT FALSE").calc().toString());
        assertEquals("-7", expression("-7").calc().toString());
        // INT#16#10 is a typed hexadecimal literal: the Data keeps the type INT, and the value
        // 16#10 prints in decimal as 16.
        Data typed = expression("INT#16#10").calc();
        assertEquals(DataType.INT, typed.type);
        assertEquals("16", typed.toString());
        // Dividing the real 3.0 by the integer 2 gives the real result 1.5.
        assertEquals("1.5", expression("3.0 / 2").calc().toString());
    }

    @Test
    public void notOfASignedConstantFoldsToItsComplement() throws Exception {
        // NOT on a signed integer is bitwise: the two's complement NOT of 5 is -5 - 1 = -6.
        assertEquals("-6", expression("NOT INT#5").calc().toString());
    }

    @Test
    public void callsHavePositionalAndNamedParameters() throws Exception {
        // The t1 call mixes input assignments with := and an output with =>, while ADD is called
        // with positional arguments inside an expression.
        NodeSt root = program("t1(IN := start, PT := 100, Q => done);\nr := ADD(a, 2);");
        NodeFuncCall call = (NodeFuncCall) ((NodeFuncCallStmt) root.jjtGetChild(0)).jjtGetChild(0);
        // The name written t1 is reported upper-cased.
        assertEquals("T1", call.getNodeIdentifier().getNAME());
        assertEquals(3, call.getNumNodeParamAssign());
        assertTrue(call.getNodeParamAssign(0).hasNodeParamInOutAssign());
        assertEquals("PT", call.getNodeParamAssign(1).getNodeParamInOutAssign().getNodeIdentifier().getNAME());
        // For Q => done, the second child of the in-out node is a NodeParamOutAssign.
        assertTrue(call.getNodeParamAssign(2).getNodeParamInOutAssign().jjtGetChild(1) instanceof NodeParamOutAssign);
        NodeFuncCall add = (NodeFuncCall) level(((NodeAssignStmt) root.jjtGetChild(1)).getNodeExpression(), NodeFuncCall.class);
        // A positional argument has no in-out node.
        assertFalse(add.getNodeParamAssign(0).hasNodeParamInOutAssign());
        assertEquals(2, add.getNumNodeParamAssign());
    }

    @Test
    public void accessesHaveIndexAndMember() throws Exception {
        NodeSt root = program("values[3] := motor.speed;");
        // The target access is the first child of the first statement; it is flagged as assigned,
        // and its index is the integer 3.
        NodeVarAccess target = (NodeVarAccess) root.jjtGetChild(0).jjtGetChild(0);
        assertTrue(target.getASSIGN());
        assertEquals(Integer.valueOf(3), target.getINDEX());
        NodeVarAccess source = (NodeVarAccess) level(((NodeAssignStmt) root.jjtGetChild(0)).getNodeExpression(), NodeVarAccess.class);
        assertFalse(source.getASSIGN());
        assertTrue(source.hasAccess());
        // getNAME upper-cases the member name, while its first token keeps the spelling speed.
        assertEquals("SPEED", source.getAccess().getNAME());
        assertEquals("speed", source.getAccess().jjtGetFirstToken().image);
    }

    @Test
    public void varsReadsTheDeclarationsOnly() throws Exception {
        // Vars parses the two sections and returns without reading the trailing text, so the line
        // that is no statement raises no error.
        NodeSt root = new StParser(new StringReader("VAR_INPUT a : INT; END_VAR\nVAR CONSTANT b : BOOL := TRUE; END_VAR\nthis is no statement")).Vars();
        assertEquals(2, root.jjtGetNumChildren());
        assertEquals(StParserConstants.VAR_INPUT, ((NodeVarDecls) root.jjtGetChild(0)).getSECTION());
        assertTrue(((NodeVarDecls) root.jjtGetChild(1)).isCONSTANT());
    }

    @Test
    public void syntaxErrorsStopAtTheirToken() throws Exception {
        try {
            program("VAR a : INT; END_VAR\na := ;");
            fail();
        } catch (ParseException ex) {
            assertEquals(2, ex.currentToken.next.beginLine);
            assertEquals(";", ex.currentToken.next.image);
        }
        try {
            // A block comment that is never closed still ends in a ParseException carrying a
            // message.
            StParserUtils.parser("(* never closed", StEnum.STP, null);
            fail();
        } catch (ParseException ex) {
            assertNotNull(ex.getMessage());
        }
        try {
            // a global-variable file has no statements
            StParserUtils.parser("VAR_GLOBAL g : INT; END_VAR\ng := 1;", StEnum.STV, null);
            fail();
        } catch (ParseException ex) {
            assertEquals(2, ex.currentToken.next.beginLine);
        }
    }

    @Test
    public void keywordsIgnoreCaseAndCommentsAreSkipped() throws Exception {
        // Lower-case keywords parse like upper-case ones, and both the block comment and the line
        // comment are dropped. That leaves a declaration section and an IF statement as the root's
        // two children.
        NodeSt root = program("var (* note *) x : bool; end_var // line\nif x then x := false; end_if");
        assertEquals(2, root.jjtGetNumChildren());
        assertTrue(root.jjtGetChild(0) instanceof NodeVarDecls);
        assertFalse(root.jjtGetChild(1) instanceof NodePrimaryExpr);
    }
}
