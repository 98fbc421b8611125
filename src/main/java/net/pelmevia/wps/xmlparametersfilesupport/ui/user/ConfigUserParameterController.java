/*
 * The configuration of a resource's user parameters (the parameters of the device that the
 * application defines: its text, unit, type, limits and default), kept in the file
 * ConfigUserParameters of the resource's properties folder, and the table that edits it. A
 * resource without the file starts from the device's user parameters as the definitions give
 * them. Edits are checked against the limits of the chosen type; saving tells the listeners, and
 * the parameter editor rebuilds its table.
 */
package net.pelmevia.wps.xmlparametersfilesupport.ui.user;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;
import net.pelmevia.wps.xmleqmtapi.controller.Iec61131Constants.DATATYPES;
import net.pelmevia.wps.xmleqmtapi.xmlclasses.initialvariable.VariableText;
import net.pelmevia.wps.xmlparametersapi.AbstractConfigUserParameter;
import net.pelmevia.wps.xmlparametersapi.AbstractParametersData;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.configuserparameter.ConfigUserParameter;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.configuserparameter.ConfigUserParameters;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter.HelpText;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter.ParamGroup;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter.ParamParameter;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.ChangeSupport;
import org.openide.util.Exceptions;
import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

// declared for every device and version of the catalogue
@ServiceProviders({
    // Each entry registers this class as a ResourceLookup under one device's application version.
    // A device or version that is not listed gets no configuration from here.
    @ServiceProvider(service = ResourceLookup.class, path = "Device/ADW300/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/ADW300HB/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/CFW09/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/CFW100/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/CFW11_RB/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/CFW300/Application/4.20/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/CFW320CETH/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/CFW700/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/CFW701/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/CFW900/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/CTW04/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/CVW500/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/DWE/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/ECMI/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/ETPM/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/FAW700/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/HSW100/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/LDW900/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/MVW3000/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC1101/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC200/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/1.50/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/1.70/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/2.10/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/2.30/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/2.40/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/4.10/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/4.20/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/4.30/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PSRW/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/RTDW/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/RWE/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/SCA-06/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/SRW01ETH/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/SSW7000/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/SSW900/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/THW/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/UMDW/Application/1.00/Lookup")
})
public final class ConfigUserParameterController extends AbstractConfigUserParameter implements ResourceLookup {

    // The name has no extension. It is used to read and write the file in the properties folder,
    // and the Parameters node does not list it because it is not .xpr.
    public static final String FILE_NAME = "ConfigUserParameters";

    // Both limits count characters. check rejects a longer function text or unit.
    static final int FUNCTION_SIZE_LIMIT = 32;
    static final int UNIT_SIZE_LIMIT = 5;
    // The function text and unit must be expressible in ISO-8859-1. check rejects any character
    // outside it, such as the euro sign.
    private static final Charset ENCODING = StandardCharsets.ISO_8859_1;
    /** The types a user parameter can have. */
    private static final String[] DATATYPE_OPTIONS = {"BOOL", "SINT", "USINT", "INT", "UINT", "WORD", "DINT", "UDINT", "DWORD"};

    // The constants must follow the table's columns in order. ordinal() is used as the column
    // index in value(), and getColumnClass maps an index back through values(), so reordering one
    // without the other mixes up the columns.
    private enum COLUMN {
        PARAMETER, FUNCTION, UNIT, TYPE, HEXADECIMAL, DIGITS, MINIMUM, MAXIMUM, DEFAULT, READ_ONLY
    }

    private final ChangeSupport support = new ChangeSupport(this);
    // Each listener is called on every change of the table, with the TableModelEvent as its
    // argument.
    private final List<Consumer<Object>> modifiedListeners = new ArrayList<>();
    private Resource resource;
    // The configuration is loaded lazily once and then cached. store writes into this same object,
    // and save writes it to disk.
    private ConfigUserParameters config;
    private DefaultTableModel tableModel;
    private JTable table;
    private JLabel message;
    private JPanel component;

    @Override
    public ResourceLookup createResourceLookup() {
        // The new controller shares only the resource. Its configuration and table are built fresh
        // when first used.
        ConfigUserParameterController controller = new ConfigUserParameterController();
        controller.setResource(resource);
        return controller;
    }

    @Override
    public void setResource(Resource resource) {
        this.resource = resource;
    }

    @Override
    public synchronized ConfigUserParameters getConfigUserParameters() {
        // The file is read only on the first call. Later calls return the cached object, including
        // any edits made by store.
        if (config == null) {
            FileObject file = resource.getResourcePropertiesFolder().getFileObject(FILE_NAME);
            if (file != null) {
                try (InputStream in = file.getInputStream()) {
                    config = (ConfigUserParameters) JAXBContext.newInstance(ConfigUserParameters.class).createUnmarshaller().unmarshal(in);
                } catch (JAXBException | IOException ex) {
                    // A file that cannot be read or parsed is reported, and the configuration
                    // falls back to the definitions' defaults below.
                    Exceptions.printStackTrace(ex);
                }
            }
            if (config == null) {
                config = defaults();
            }
        }
        return config;
    }

    /** The device's user parameters with the text, limits and default of their definitions. */
    private ConfigUserParameters defaults() {
        ConfigUserParameters defaults = new ConfigUserParameters();
        // This relies on the resource's lookup holding an AbstractParametersData with the device's
        // parameter definitions.
        AbstractParametersData data = resource.getLookup().lookup(AbstractParametersData.class);
        for (ParamParameter p : data.getParameters().getParamParameter()) {
            // Only parameters flagged as user parameters get a configuration entry, kept in the
            // order of the definitions.
            if (p.isUserParameter()) {
                ConfigUserParameter c = new ConfigUserParameter();
                c.setParameterRef(p.getParameterId());
                c.setVariableText(text(p.getVariableText().getText()));
                HelpText help = new HelpText();
                // A parameter without help gets an empty help text instead of none.
                help.setVariableText(text(p.getParamHelp() == null ? "" : p.getParamHelp().getVariableText().getText()));
                c.setHelpText(help);
                c.setUnit(p.getUnit());
                c.setEnumUnit(USER_PARAMETERS_UNIT_OPTIONS.NONE.name());
                // A type outside DATATYPE_OPTIONS, for example REAL, is replaced by INT. This
                // keeps every stored type one that range() and the type combo know.
                c.setDatatype(Arrays.asList(DATATYPE_OPTIONS).contains(p.getDatatype()) ? p.getDatatype() : DATATYPES.INT.name());
                c.setDecimalDigits(p.getDecimalDigits());
                c.setMinimum(p.getMinimum());
                c.setMaximum(p.getMaximum());
                c.setDefaultValue(p.getFactorySetting());
                c.setReadOnly(p.isReadOnly());
                defaults.getConfigUserParameter().add(c);
            }
        }
        return defaults;
    }

    private static VariableText text(String value) {
        VariableText text = new VariableText();
        text.setText(value);
        return text;
    }

    /** A user parameter whose function was left empty is not shown. */
    @Override
    public boolean groupFilter(ParamGroup group, ParamParameter parameter, ConfigUserParameter config) {
        // Only the configuration's text decides; the group and the parameter are not looked at. A
        // missing text or an empty text both hide the parameter.
        return config.getVariableText() != null && !config.getVariableText().getText().isEmpty();
    }

    @Override
    public void addChangeListener(ChangeListener listener) {
        support.addChangeListener(listener);
    }

    @Override
    public void load() {
        // Building the component first makes sure tableModel exists before it is cleared.
        getComponent();
        // Clearing and then adding rows fires the table listener for each change. That runs
        // isValid and the modified listeners once per added row.
        tableModel.setRowCount(0);
        for (ConfigUserParameter c : getConfigUserParameters().getConfigUserParameter()) {
            // The values are placed in COLUMN order. Missing decimal digits are shown as 0, so the
            // cell never starts empty.
            tableModel.addRow(new Object[]{c.getParameterRef(), c.getVariableText().getText(), c.getUnit(), c.getDatatype(),
                c.isHexadecimal(), c.getDecimalDigits() == null ? 0 : c.getDecimalDigits(), c.getMinimum(), c.getMaximum(),
                c.getDefaultValue(), c.isReadOnly()});
        }
        // The final check leaves the message label showing the state of the fully loaded table.
        isValid();
    }

    @Override
    public void store() {
        // Row i is written back into element i of the list. This holds because load built the rows
        // from that list in the same order.
        List<ConfigUserParameter> list = getConfigUserParameters().getConfigUserParameter();
        for (int row = 0; row < tableModel.getRowCount(); row++) {
            ConfigUserParameter c = list.get(row);
            c.getVariableText().setText((String) value(row, COLUMN.FUNCTION));
            c.setUnit((String) value(row, COLUMN.UNIT));
            c.setDatatype((String) value(row, COLUMN.TYPE));
            c.setHexadecimal((Boolean) value(row, COLUMN.HEXADECIMAL));
            // number() returns null for text that is not a number, so store expects isValid to
            // have passed. A null here would fail when intValue is called.
            c.setDecimalDigits(number(row, COLUMN.DIGITS).intValue());
            c.setMinimum(number(row, COLUMN.MINIMUM));
            c.setMaximum(number(row, COLUMN.MAXIMUM));
            c.setDefaultValue(number(row, COLUMN.DEFAULT));
            c.setReadOnly((Boolean) value(row, COLUMN.READ_ONLY));
        }
    }

    @Override
    public void save() {
        try {
            // FileUtil.createData returns the existing file or creates it. A save therefore
            // overwrites the previous configuration.
            FileObject file = FileUtil.createData(resource.getResourcePropertiesFolder(), FILE_NAME);
            try (OutputStream out = file.getOutputStream()) {
                Marshaller marshaller = JAXBContext.newInstance(ConfigUserParameters.class).createMarshaller();
                marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
                marshaller.marshal(getConfigUserParameters(), out);
            }
        } catch (JAXBException | IOException ex) {
            // A failed write is only reported.
            Exceptions.printStackTrace(ex);
        }
        // Listeners are told in every case, even after a failed write. The parameter editor then
        // rebuilds its table from the cached configuration.
        support.fireChange();
    }

    @Override
    public synchronized JComponent getComponent() {
        if (component == null) {
            // The header titles must stay in COLUMN order. The Hex, Digits and Read only titles
            // are fixed text, not bundle messages.
            tableModel = new DefaultTableModel(new Object[]{Bundle.NUMBER(), Bundle.FUNCTION(), Bundle.UNIT(), Bundle.TYPE(), "Hex",
                "Digits", Bundle.MINIMUM(), Bundle.MAXIMUM(), Bundle.FACTORY_SETTINGS(), "Read only"}, 0) {
                @Override
                public Class<?> getColumnClass(int column) {
                    // The column index is mapped back to its COLUMN constant to choose the cell
                    // class.
                    switch (COLUMN.values()[column]) {
                        case HEXADECIMAL:
                        case READ_ONLY:
                            return Boolean.class;
                        case DIGITS:
                        case MINIMUM:
                        case MAXIMUM:
                        case DEFAULT:
                            // Numeric columns report Long, so JTable picks its number renderer and
                            // editor for them. number() still accepts text in these cells.
                            return Long.class;
                        default:
                            return String.class;
                    }
                }

                @Override
                public boolean isCellEditable(int row, int column) {
                    // Only the parameter number is fixed; it identifies the row for selectIds and
                    // in fault messages.
                    return column != COLUMN.PARAMETER.ordinal();
                }
            };
            // Every cell change is checked again right away and passed on to the modified
            // listeners.
            tableModel.addTableModelListener(e -> {
                isValid();
                modifiedListeners.forEach(l -> l.accept(e));
            });
            table = new JTable(tableModel);
            table.getTableHeader().setToolTipText(Bundle.HEADER_TOOLTIP());
            // The type is picked from the same DATATYPE_OPTIONS list, so range() always gets a
            // name that DATATYPES knows.
            table.getColumnModel().getColumn(COLUMN.TYPE.ordinal()).setCellEditor(new DefaultCellEditor(new JComboBox<>(DATATYPE_OPTIONS)));
            table.getColumnModel().getColumn(COLUMN.FUNCTION.ordinal()).setPreferredWidth(200);
            message = new JLabel(" ");
            component = new JPanel(new BorderLayout());
            JScrollPane scroll = new JScrollPane(table);
            scroll.setPreferredSize(new Dimension(820, 240));
            component.add(scroll, BorderLayout.CENTER);
            component.add(message, BorderLayout.SOUTH);
        }
        return component;
    }

    @Override
    public void selectIds(String... ids) {
        // This needs getComponent to have run first, because table is null until then.
        table.clearSelection();
        List<String> list = Arrays.asList(ids);
        for (int row = 0; row < tableModel.getRowCount(); row++) {
            // Parameter numbers must match exactly. Each matching row is added to the selection,
            // so rows that are not next to each other can be selected together.
            if (list.contains((String) value(row, COLUMN.PARAMETER))) {
                table.addRowSelectionInterval(row, row);
            }
        }
    }

    @Override
    public void addModifiedListener(Consumer<Object> listener) {
        modifiedListeners.add(listener);
    }

    /** @return whether every row is a valid configuration; the first fault is shown under the table */
    @Override
    public boolean isValid() {
        String fault = null;
        // The loop stops at the first faulty row. Later rows are not checked, so only one fault is
        // shown at a time.
        for (int row = 0; row < tableModel.getRowCount() && fault == null; row++) {
            fault = check(row);
            if (fault != null) {
                // The fault is prefixed with the row's parameter number, giving "<number>:
                // <fault>".
                fault = value(row, COLUMN.PARAMETER) + ": " + fault;
            }
        }
        // A single space keeps the label at its height when there is no fault.
        message.setText(fault == null ? " " : fault);
        return fault == null;
    }

    /** @return the fault of a row, or {@code null} */
    String check(int row) {
        String function = (String) value(row, COLUMN.FUNCTION);
        String unit = (String) value(row, COLUMN.UNIT);
        String type = (String) value(row, COLUMN.TYPE);
        boolean hexadecimal = (Boolean) value(row, COLUMN.HEXADECIMAL);
        Long digits = number(row, COLUMN.DIGITS);
        Long minimum = number(row, COLUMN.MINIMUM);
        Long maximum = number(row, COLUMN.MAXIMUM);
        Long defaultValue = number(row, COLUMN.DEFAULT);
        // The rules run in a fixed order, and the first one broken is the only fault reported.
        // Text lengths come first, then the charset, then the numbers, then the BOOL and hex
        // rules, and last the ranges.
        if (function == null || function.length() > FUNCTION_SIZE_LIMIT) {
            return Bundle.FUNCTION_SIZE(FUNCTION_SIZE_LIMIT);
        }
        if (unit == null || unit.length() > UNIT_SIZE_LIMIT) {
            return Bundle.UNIT_SIZE(UNIT_SIZE_LIMIT);
        }
        // A new encoder is taken for each test because a CharsetEncoder keeps state and is not
        // shared.
        if (!ENCODING.newEncoder().canEncode(function) || !ENCODING.newEncoder().canEncode(unit)) {
            return Bundle.ENCODE_ERROR(ENCODING.name());
        }
        // A missing or non-numeric entry in any of the four numeric cells gives one common fault.
        if (digits == null || minimum == null || maximum == null || defaultValue == null) {
            return Bundle.INVALID_NUMBER_FORMAT();
        }
        // BOOL takes neither decimal digits nor a unit, and hexadecimal display takes neither as
        // well.
        if (DATATYPES.BOOL.name().equals(type) && digits > 0) {
            return Bundle.BOOL_WITH_DECIMAL_DIGITS();
        }
        if (DATATYPES.BOOL.name().equals(type) && !unit.isEmpty()) {
            return Bundle.BOOL_WITH_UNIT();
        }
        if (hexadecimal && digits > 0) {
            return Bundle.HEX_WITH_DECIMAL_DIGITS();
        }
        if (hexadecimal && !unit.isEmpty()) {
            return Bundle.HEX_WITH_UNIT();
        }
        // The limits come from the chosen type. For example, INT allows -32768 to 32767, so a
        // minimum of -40000 is refused.
        long[] range = range(type);
        if (minimum < range[0]) {
            return Bundle.MINIMUM_LESS_SIZE(range[0]);
        }
        if (maximum > range[1]) {
            return Bundle.MAXIMUM_GREATER_SIZE(range[1]);
        }
        // The order of minimum and maximum is checked only after both are within the type. A
        // minimum of 10 with a maximum of 5 reports 5.
        if (minimum > maximum) {
            return Bundle.MINIMUM_GREATER_SIZE(maximum);
        }
        // The default must lie within the minimum and maximum, both ends included.
        if (defaultValue < minimum || defaultValue > maximum) {
            return Bundle.DEFAULT_SIZE(minimum, maximum);
        }
        return null;
    }

    /** @return the lowest and highest value of an integer IEC type */
    private static long[] range(String type) {
        // valueOf throws IllegalArgumentException for a name that DATATYPES does not hold. Types
        // come only from DATATYPE_OPTIONS or from the file.
        DATATYPES datatype = DATATYPES.valueOf(type);
        int bits = datatype.getBitsize();
        // Only SINT, INT, DINT and LINT count as signed. Every other type gets a range that starts
        // at 0.
        boolean signed = datatype == DATATYPES.SINT || datatype == DATATYPES.INT || datatype == DATATYPES.DINT || datatype == DATATYPES.LINT;
        // The 1L shifts keep a 32-bit type from overflowing int arithmetic. For example, signed 8
        // bits gives -128 to 127, unsigned 16 bits gives 0 to 65535, and DINT gives up to
        // 2147483647.
        return signed ? new long[]{-(1L << (bits - 1)), (1L << (bits - 1)) - 1} : new long[]{0, (1L << bits) - 1};
    }

    // The COLUMN constant's ordinal is the model's column index.
    private Object value(int row, COLUMN column) {
        return tableModel.getValueAt(row, column.ordinal());
    }

    private Long number(int row, COLUMN column) {
        Object v = value(row, column);
        // Any Number is cut to a long, so a fractional value loses its fraction.
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        try {
            // Other cell values are parsed as trimmed text, so " 42 " gives 42. A null cell
            // becomes the text "null" and fails like "4.5" or an empty cell, giving null.
            return Long.valueOf(String.valueOf(v).trim());
        } catch (NumberFormatException ex) {
            return null;
        }
    }
}
