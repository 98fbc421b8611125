/*
 * Loads the Line1 resource of the plant fixture and takes its LadderItemListProvider from the
 * resource's lookup. That provider maps a shared function-block id, such as FB_MUL, to the block
 * that suits the device. The first test fills in the MUL block's CodeStruct, writes it to bytes
 * and reads the record back as little-endian. The second test checks every FB_ palette block for
 * the same leading fields.
 */
package net.pelmevia.wps.ladderpaletteitemapi;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.pelmevia.wps.ladderpaletteitemapi.api.LadderItemData;
import net.pelmevia.wps.ladderpaletteitemapi.structs.CodeStruct;
import net.pelmevia.wps.wpsprojectapi.ConfigurationFixture;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceDevice;

import org.junit.Test;
import org.openide.loaders.DataObject;

import static org.junit.Assert.*;

/**
 * The function blocks of a PLC300 resource: the block a compiler finds by its intermediate code
 * has the device's firmware index and a CodeStruct that writes its argument record as its fields
 * declare.
 */
public class FunctionBlockPaletteTest {

    @Test
    public void theMulBlockOfAPlc300WritesItsAddressAndOperandsInFieldOrder() throws Exception {
        Resource line1 = Resource.getDefault(ConfigurationFixture.createPlant().getFileObject("Line1"));
        LadderItemListProvider palette = line1.getLookup().lookup(LadderItemListProvider.class);
        assertNotNull(palette);
        // The shared, device-independent data gives the intermediate code in which MUL takes its
        // three arguments.
        DataObject shared = LadderItemData.getFunctionBlockData().get("FB_MUL");
        assertEquals("CAL MUL(Value1,Value2,Result)", shared.getLookup().lookup(LadderItemData.class).getIntermediateCode());

        // The palette block is looked up under the same id, and its CodeStruct comes with it.
        DataObject block = palette.getCompatibleFunctionBlock("FB_MUL");
        CodeStruct code = block.getLookup().lookup(CodeStruct.class);
        assertEquals("MUL", code.getName());
        assertEquals("Result", code.getArgumentName(2));
        assertEquals(CodeStruct.ARGMODE.ARG_OUT, code.getArgMode("Result"));
        assertTrue(code.isCodeVar("Value1"));

        // The device's firmware index map gives the block's index, and the FB field is set to
        // index × 4.
        int index = line1.getLookup().lookup(ResourceDevice.class).getFirmwareIndexMap().get("FB_MUL");
        code.set("FB", index * 4);
        CodeStruct.CODEVAR result = (CodeStruct.CODEVAR) code.getObject("Result");
        // Only Result gets values, and the test reads back only this operand.
        result.offset.set(0x1234);
        result.ibase.set((short) 3);
        result.position.set((short) 0);
        result.type.set((short) 2);
        result.len.set((short) 16);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        code.write(out);

        // The bytes are read as little-endian, so this assertion only holds if write uses that
        // byte order.
        ByteBuffer image = ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        // 4 + 3 × 8 = 28 bytes. The 4-byte FB field comes first, then Value1, Value2 and Result in
        // field order.
        assertEquals("FB address and three 8-byte operands", 4 + 3 * 8, image.limit());
        assertEquals(index * 4, image.getInt(0));
        // Result is argument 2, so its record starts at 4 + 2 × 8 = 20. Its offset is the 4-byte
        // int at the start of the record.
        assertEquals(0x1234, image.getInt(4 + 16));
        // ibase sits in byte 4 of the record and len in byte 7. position and type are not read
        // back.
        assertEquals(3, image.get(4 + 16 + 4));
        assertEquals(16, image.get(4 + 16 + 7));
    }

    @Test
    public void everyPaletteBlockOfAPlc300HasTheFirstGenerationRecord() throws Exception {
        Resource line1 = Resource.getDefault(ConfigurationFixture.createPlant().getFileObject("Line1"));
        LadderItemListProvider palette = line1.getLookup().lookup(LadderItemListProvider.class);
        // Goes through every id of the shared data and resolves each FB_ id to the block that
        // suits the PLC300.
        for (String id : LadderItemData.getFunctionBlockData().keySet()) {
            if (!id.startsWith("FB_")) {
                continue; // a stack instruction of the ST programs, no palette block
            }
            CodeStruct code = palette.getCompatibleFunctionBlock(id).getLookup().lookup(CodeStruct.class);
            // Each block has to start with a DWORD FB field, with a code variable as argument 0,
            // and with a name that is the id minus its FB_ prefix.
            assertTrue(id, code.getObject("FB") instanceof CodeStruct.DWORD);
            assertTrue(id, code.isCodeVar(code.getArgumentName(0)));
            assertEquals(id, "FB_" + code.getName(), id);
        }
    }
}
