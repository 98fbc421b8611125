/*
 * Builds WpsCompilerVariables_PLC300 directly on the Line1 resource of ConfigurationFixture's
 * plant, with empty lists, intermediate code over no files and a new PouInstanceList. compiler
 * adds the globals to GlobalVariables before building, so that buildVar places them. The tests
 * then read offset, position and base from getGlobalVarMap, keyed by the same VARIABLE objects
 * that were passed in. The last test gives the built variables to a BlockAnaliser for FB_MUL to
 * check an undeclared argument and operands of different sizes.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.pelmevia.wps.ladderpaletteitemapi.api.LadderItemData;
import net.pelmevia.wps.ladderpaletteitemapi.structs.CodeStruct;
import net.pelmevia.wps.wpscompiler.parts.CmpInfo;
import net.pelmevia.wps.wpscompiler.intermediatecode.WpsCompilerIntermediateCode;
import net.pelmevia.wps.wpscompiler.parts.CompilerVar;
import net.pelmevia.wps.wpscompiler.parts.PouInstanceList;
import net.pelmevia.wps.wpscompilerapi.analiser.WpsCompilerException;
import net.pelmevia.wps.wpsprojectapi.ConfigurationFixture;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceDevice;
import net.pelmevia.wps.wpsutilities.LogTest;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;
import net.pelmevia.wps.xmltagsandvariablesapi.GlobalVariables;

import org.junit.Test;
import org.openide.filesystems.FileObject;

import static org.junit.Assert.*;

/**
 * The variables of a PLC300 resource: globals without address are packed after the addressed
 * ones, largest first, BOOLs bit by bit; a variable of an unknown type is an error with its
 * message number, and the build of the variables fails. A block's arguments are checked against
 * them: an undeclared variable and operands of different sizes are reported with their numbers.
 */
public class WpsCompilerVariablesPlc300Test {

    /**
     * The area follows the type: BOOL is %MX, INT is %MW and any other type is %MD. BOOLs start at
     * FALSE and the others at 0.
     */
    private static VARIABLE global(String tag, String type, String address) {
        VARIABLE var = new VARIABLE();
        var.setTag(tag);
        var.setDatatype(type);
        var.setGroup("GLOBAL");
        var.setAddress(address);
        var.setAt(type.equals("BOOL") ? "%MX" : type.equals("INT") ? "%MW" : "%MD");
        var.setInitialvalue(type.equals("BOOL") ? "FALSE" : "0");
        return var;
    }

    private static WpsCompilerVariables_PLC300 compiler(Resource resource, List<VARIABLE> globals) {
        // The globals must be in GlobalVariables before the constructor runs, since buildVar reads
        // them from the resource.
        resource.getLookup().lookup(GlobalVariables.class).addVariableAll(globals);
        List<FileObject> none = Collections.emptyList();
        // No program or block files are given, so the intermediate code has nothing to compile.
        WpsCompilerIntermediateCode icode = new WpsCompilerIntermediateCode(resource, none, none);
        return new WpsCompilerVariables_PLC300(resource, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(),
                resource.getLookup().lookup(ResourceDevice.class), icode, new PouInstanceList());
    }

    @Test
    public void globalsArePackedLargestFirstAfterTheAddressedOnes() throws Exception {
        Resource line1 = Resource.getDefault(ConfigurationFixture.createPlant().getFileObject("Line1"));
        VARIABLE speed = global("Speed", "DINT", "");
        VARIABLE flagA = global("FlagA", "BOOL", "");
        VARIABLE flagB = global("FlagB", "BOOL", "");
        VARIABLE level = global("Level", "INT", "");
        // The list is deliberately out of order, so the asserts below show the compiler's own
        // ordering.
        WpsCompilerVariables_PLC300 variables = compiler(line1, List.of(flagA, speed, flagB, level));
        try {
            variables.buildVar();
        } catch (WpsCompilerException ex) {
            fail(LogTest.Recorder.ERR.toString());
        }

        CodeStruct.CODEVAR speedVar = variables.getGlobalVarMap().get(speed);
        CodeStruct.CODEVAR levelVar = variables.getGlobalVarMap().get(level);
        CodeStruct.CODEVAR a = variables.getGlobalVarMap().get(flagA);
        CodeStruct.CODEVAR b = variables.getGlobalVarMap().get(flagB);
        // An unaddressed DINT goes to the GLOBAL_VOLATILE base.
        assertEquals(CompilerVar.CodeStructVarIBase.GLOBAL_VOLATILE.ordinal(), speedVar.ibase.get());
        // The DINT is placed first and the INT 4 bytes later: with Speed at 0, Level is at 4.
        assertEquals(speedVar.offset.get() + 4, levelVar.offset.get());
        // The BOOLs come last, 4 bytes after Level: at 8 in the example above.
        assertEquals(levelVar.offset.get() + 4, a.offset.get());
        assertEquals("two BOOLs share a byte", a.offset.get(), b.offset.get());
        // FlagB takes the next bit of FlagA's byte.
        assertEquals(a.position.get() + 1, b.position.get());
        // Looking up by name gives back the very VARIABLE that was added.
        assertSame(flagA, variables.variableOf("FlagA", null));
        // buildVar also writes an initial image of the globals under the key "global_M.vig".
        assertNotNull("the initial image of the globals", variables.getMapVars().get("global_M.vig"));
    }

    @Test
    public void boolArraysOfTheSameSizeDoNotOverlap() throws Exception {
        Resource line1 = Resource.getDefault(ConfigurationFixture.createPlant().getFileObject("Line1"));
        VARIABLE first = global("First", "BOOL", "");
        VARIABLE second = global("Second", "BOOL", "");
        // A size of 16 on each gives two BOOL arrays of the same size.
        first.setSize("16");
        second.setSize("16");
        WpsCompilerVariables_PLC300 variables = compiler(line1, List.of(first, second));
        variables.buildVar();

        CodeStruct.CODEVAR a = variables.getGlobalVarMap().get(first);
        CodeStruct.CODEVAR b = variables.getGlobalVarMap().get(second);
        // A bit's number is offset times 8 plus position. If First starts at byte 8, bit 0 (bit
        // 64), Second must start at bit 80, which is byte 10, bit 0.
        assertEquals("16 bits further", a.offset.get() * 8 + a.position.get() + 16, b.offset.get() * 8 + b.position.get());
    }

    @Test
    public void aVariableOfAnUnknownTypeIsReportedWithItsNumber() throws Exception {
        Resource line1 = Resource.getDefault(ConfigurationFixture.createPlant().getFileObject("Line1"));
        // Speed is valid and Broken is not, so exactly one error is expected.
        WpsCompilerVariables_PLC300 variables = compiler(line1, List.of(global("Speed", "DINT", ""), global("Broken", "NOPE", "")));
        try {
            variables.buildVar();
            fail("an unknown type fails the build");
        } catch (WpsCompilerException ex) {
            // The exception carries the analyser, which counts the single unknown type.
            assertEquals(1, ex.analiser.getNumberOfErrors());
        }
        assertTrue(LogTest.Recorder.ERR.toString().contains("E0006"));
    }

    @Test
    public void aBlockArgumentThatIsNotDeclaredOrOfAnotherSizeIsReported() throws Exception {
        Resource line1 = Resource.getDefault(ConfigurationFixture.createPlant().getFileObject("Line1"));
        WpsCompilerVariables_PLC300 variables = compiler(line1, List.of(global("Speed", "DINT", ""), global("Level", "INT", ""), global("Total", "DINT", "")));
        variables.buildVar();
        LadderItemData mul = LadderItemData.getFunctionBlockData().get("FB_MUL").getLookup().lookup(LadderItemData.class);
        // The position gives the place in each message: after nextRung it reads "File main.icd,
        // rung 1, block MUL".
        CmpInfo position = new CmpInfo();
        position.setFileName("main.icd");
        position.nextRung();
        position.setBlockName("MUL");

        // The arguments left null are not used by these checks.
        BlockAnaliser block = new BlockAnaliser(null, mul, variables, null, position);
        // Argument 0 named "Nothing" is not declared, so verifyVariable returns false and logs
        // E0068.
        assertFalse(block.verifyVariable(0, "Nothing"));
        assertTrue(LogTest.Recorder.ERR.toString().contains("E0068: File main.icd, rung 1, block MUL"));

        // A new analyser starts with no arguments and no errors from the check before.
        block = new BlockAnaliser(null, mul, variables, null, position);
        // The operands are DINT, INT and DINT, all given the same type byte, so only their sizes
        // differ.
        for (String data : new String[]{"Speed", "Level", "Total"}) {
            block.addArgumentData(data);
            block.addArgumentName("Value");
            block.addArgumentType((byte) 86);
        }
        block.verify();
        // Exactly one error: the INT operand does not match the size of the two DINTs.
        assertEquals("the INT operand", 1, block.getAnaliser().getNumberOfErrors());
        assertTrue(LogTest.Recorder.ERR.toString().contains("E0036"));
    }
}
