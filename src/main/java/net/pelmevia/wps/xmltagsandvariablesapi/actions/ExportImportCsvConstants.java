/*
 * Column headers for variable CSV files. Local files lack At, Address and Bit, and the global
 * header adds Modbus to the full one.
 */
package net.pelmevia.wps.xmltagsandvariablesapi.actions;

public class ExportImportCsvConstants {
    public static final String[] CSV_LOCAL_HEADER_LINE = {"Tag", "Size", "Data Type", "Initial Value", "Instance", "Comment"};
    public static final String[] CSV_GLOBAL_HEADER_LINE = {"Tag", "Size", "Data Type", "At", "Address", "Bit", "Initial Value", "Instance", "Comment", "Modbus"};
    public static final String[] CSV_FULL_HEADER_LINE = {"Tag", "Size", "Data Type", "At", "Address", "Bit", "Initial Value", "Instance", "Comment"};
}
