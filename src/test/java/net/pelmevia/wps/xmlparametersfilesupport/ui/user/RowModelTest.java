/*
 * Checks GroupNodeModel.RowModel, the model behind one parameter row, apart from any file or
 * device. Rows are built with RowModel.Builder from raw limits and values, a user value and a
 * monitoring value from ParameterRegistry, and options such as decimal digits, text options or
 * structure elements. The tests cover how a row converts between raw numbers and display text,
 * which input it refuses, and which property changes it sends. BitFieldCellEditor's conversion to
 * bits is checked as well.
 */
package net.pelmevia.wps.xmlparametersfilesupport.ui.user;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.pelmevia.wps.xmleqmtapi.parameter.ParameterConversion.VALIDITY_OUTPUT;
import net.pelmevia.wps.xmlparametersfilesupport.file.ParameterVarmap;
import net.pelmevia.wps.xmlparametersfilesupport.ui.user.GroupNodeModel.RowModel;
import net.pelmevia.wps.xmlparametersfilesupport.ui.user.GroupNodeModel.RowModel.ParameterTextOptions;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The editing rules of a parameter's row: limits in raw units with decimal digits, enumerations by
 * their names, and the events the file's controller saves on.
 */
public class RowModelTest {

    /**
     * The user value is seeded with the factory value through setDeviceUpdate, and the monitoring
     * value comes from a separate registry. With one decimal digit, raw 50 reads "5.0" and raw
     * 9999 reads "999.9".
     */
    private static RowModel row(ParameterRegistry registry, String id, long min, long max, long factory) {
        ParameterRegistry.ParameterValue user = registry.find(id, id);
        user.setDeviceUpdate(factory);
        return new RowModel.Builder(id, id, id, "G_" + id, id, "", 100, "Acceleration time", min, max, factory, "s", "UINT",
                user, new ParameterRegistry().find(id, id), true).decimalDigits(1).build();
    }

    @Test
    public void aValueOutOfRangeOrNotANumberIsRefused() {
        RowModel row = row(new ParameterRegistry(), "P0100", 1, 9999, 50);
        assertEquals("5.0", row.getUser());
        assertEquals("999.9", row.getMaximum());
        assertEquals(VALIDITY_OUTPUT.GREATER_THAN_MAXIMUM, row.checkValidity("2000"));
        assertEquals(VALIDITY_OUTPUT.LESS_THAN_MINIMUM, row.checkValidity("0"));
        assertEquals(VALIDITY_OUTPUT.INVALID_FORMAT, row.checkValidity("fast"));
        // "1.25" has two decimal digits where the parameter has one, so it counts as a format
        // error rather than being rounded.
        assertEquals("more digits than the parameter has", VALIDITY_OUTPUT.INVALID_FORMAT, row.checkValidity("1.25"));
        assertTrue(row.checkValidity("999.9").isValid());
        // normalizeString pads to the parameter's decimal digits, so "12" becomes "12.0".
        assertEquals("12.0", row.normalizeString("12"));
    }

    @Test
    public void anEditIsAUserChangeAndAReadIsNot() {
        ParameterRegistry registry = new ParameterRegistry();
        RowModel row = row(registry, "P0100", 1, 9999, 50);
        List<String> events = new ArrayList<>();
        row.addPropertyChangeListener(e -> events.add(e.getPropertyName()));
        // setUser stores the raw value 125 in the shared registry entry. A device update of 70 is
        // then shown as "7.0".
        row.setUser("12.5");
        assertEquals(125, registry.find("P0100", "P0100").getValue());
        registry.find("P0100", "P0100").setDeviceUpdate(70L);
        assertEquals("7.0", row.getUser());
        row.setUserVisible(false);
        // The names of the recorded events must arrive in this order: the user edit, the device
        // update and the visibility change.
        assertEquals(Arrays.asList("PropUserValue", RowModel.PROP_DEVICE_UPDATE, "PropVisibility"), events);
    }

    @Test
    public void anEnumerationShowsAndTakesTheNamesOfItsValues() {
        ParameterRegistry.ParameterValue user = new ParameterRegistry().find("P0202", "P0202");
        user.setDeviceUpdate(0L);
        // Text options map raw values to names: the row shows "V/f" for 0, and setting
        // "Sensorless" stores 1.
        RowModel row = new RowModel.Builder("P0202", "P0202", "P0202", "G", "P0202", "", 202, "Control type", 0, 2, 0, "", "UINT",
                user, new ParameterRegistry().find("P0202", "P0202"), true)
                .textOptions(Arrays.asList(new ParameterTextOptions(0, "V/f"), new ParameterTextOptions(1, "Sensorless"))).build();
        assertTrue(row.isEnum());
        assertEquals("V/f", row.getUser());
        row.setUser("Sensorless");
        assertEquals(1, user.getValue());
    }

    @Test
    public void aStructureTakesItsElementsAsNumbersJoinedBySemicolons() {
        ParameterRegistry user = new ParameterRegistry();
        List<ParameterVarmap> elements = new ArrayList<>();
        for (String id : new String[]{"P0300.1", "P0300.2"}) {
            elements.add(new ParameterVarmap(id, id, "UINT", "P0300", "SPEEDS", new ParameterRegistry().find(id, id), user.find(id, id), 0, 9999, 0, (byte) 0));
        }
        // Each structure element keeps its own user value in the shared registry, so setting "12;
        // 340" puts 340 into P0300.2. The semicolon-separated text is parsed element by element,
        // so one element such as "fast" makes the whole text invalid.
        RowModel row = new RowModel.Builder("P0300", "P0300", "P0300", "G", "P0300", "", 300, "Speeds", 0, 0, 0, "", "SPEEDS",
                user.find("P0300", "P0300"), new ParameterRegistry().find("P0300", "P0300"), true).structureElements(elements).build();
        assertTrue(row.checkValidity("12; 340").isValid());
        assertFalse(row.checkValidity("12; fast").isValid());
        row.setUser("12; 340");
        assertEquals(340, user.find("P0300.2", "P0300.2").getValue());
        assertEquals("12; 340", row.getUser());
    }

    @Test
    public void aBitfieldEditorJoinsItsFields() {
        // 6 is 0110 in binary; the array is least significant bit first, so index 0 is false, 1
        // and 2 are true, and 3 is false.
        assertArrayEquals(new boolean[]{false, true, true, false}, BitFieldCellEditor.toBinary(6, 4));
    }
}
