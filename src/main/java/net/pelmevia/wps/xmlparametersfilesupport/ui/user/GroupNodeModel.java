/*
 * The model of a parameter file's editor: a tree of groups (GroupNodeModel), each with the rows of
 * the parameters it shows (RowModel) and its subgroups. A row turns its two raw values (user and
 * monitored) into the texts of the table and back, checks what the user types against the
 * parameter's limits, and tells its listeners (the file's controller, its group and the table
 * model) when a value or its visibility changes. Groups and rows can be hidden by the user.
 */
package net.pelmevia.wps.xmlparametersfilesupport.ui.user;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.pelmevia.wps.xmleqmtapi.controller.Iec61131Constants.DATATYPES;
import net.pelmevia.wps.xmleqmtapi.parameter.ParameterConversion;
import net.pelmevia.wps.xmlparametersfilesupport.file.ParameterVarmap;

/**
 * A group is also a listener so that it can relay its rows' visibility changes to its own
 * listeners. Nothing in this class registers it on a row, so the relay works only for rows whose
 * listener it has been made.
 */
public class GroupNodeModel implements PropertyChangeListener {

    /** Fired by a group when it is hidden or shown. */
    public static final String PROP_VISIBILITY = "PropVisibility";
    /** Fired by a group when one of its rows is hidden or shown. */
    public static final String PROP_ROW_VISIBILITY = "PropRowVisibility";

    /**
     * The node's name; the table panel can use it to tell groups apart, since the text need not be
     * unique.
     */
    private final String groupId;
    /**
     * Fixed at construction, unlike the user's visibility; the node greys a group with this flag
     * set, and the group's actions skip rows that carry their own flag.
     */
    private final boolean acessoryDisable;
    private final String text;
    private final String help;
    /**
     * Both lists are returned as they are by their getters, so adding to or removing from them
     * there changes this group directly, with no event fired.
     */
    private final List<GroupNodeModel> children = new ArrayList<>();
    private final List<RowModel> table = new ArrayList<>();
    private final PropertyChangeSupport support = new PropertyChangeSupport(this);
    /**
     * The only mutable state of the group; it changes through setUserVisible, which also notifies
     * listeners.
     */
    private boolean userVisible;

    public GroupNodeModel(String groupId, boolean userVisible, boolean acessoryDisable, String text, String help) {
        this.groupId = groupId;
        this.userVisible = userVisible;
        this.acessoryDisable = acessoryDisable;
        this.text = text;
        this.help = help;
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        support.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        support.removePropertyChangeListener(l);
    }

    public List<GroupNodeModel> getChildren() {
        return children;
    }

    public List<RowModel> getTable() {
        return table;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getText() {
        return text;
    }

    public String getHelp() {
        return help;
    }

    public boolean isAcessoryDisable() {
        return acessoryDisable;
    }

    public boolean isUserVisible() {
        return userVisible;
    }

    public void setUserVisible(boolean visible) {
        // Without this guard every call would fire, and the node would redraw even when nothing
        // changed.
        if (userVisible != visible) {
            userVisible = visible;
            // Old and new values always differ here, so PropertyChangeSupport never drops the
            // event.
            support.firePropertyChange(PROP_VISIBILITY, !visible, visible);
        }
    }

    /** @return whether the group shows while monitoring: it has no rows or one of them shows */
    public boolean isMonitoringVisible() {
        // A group with no rows, for example one that only holds subgroups, counts as visible, so
        // its subgroups are still reached. A group with three rows shows if at least one of those
        // rows is visible while monitoring.
        return table.isEmpty() || table.stream().anyMatch(RowModel::isMonitoringVisible);
    }

    public boolean isLeaf() {
        // Decides at node creation whether the node gets a leaf or a child factory; subgroups
        // added after the node is built are not picked up by it.
        return children.isEmpty();
    }

    /** @return whether the user hid some of the group's rows */
    public boolean hasHiddenRows() {
        // Feeds the badge on the node's icon; a single hidden row is enough.
        return table.stream().anyMatch(r -> !r.isUserVisible());
    }

    /**
     * Only a row's own visibility event is relayed. User-value and monitored-value events from
     * rows pass through unchanged and are ignored here.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // the group's node shows a badge while some of its rows are hidden
        if (PROP_VISIBILITY.equals(evt.getPropertyName()) && evt.getSource() instanceof RowModel) {
            // The old value is null, so the event always fires. The new value is the row, which
            // lets listeners see which row changed.
            support.firePropertyChange(PROP_ROW_VISIBILITY, null, evt.getSource());
        }
    }

    @Override
    public String toString() {
        // The group's text, the same string the node shows as its display name.
        return text;
    }

    /**
     * One parameter of the table: its texts, limits and presentation, and its user and monitored
     * values.
     */
    public static class RowModel extends ParameterVarmap implements PropertyChangeListener {

        /** The table's columns, in the order of the table model. */
        public enum COLUMN {
            /**
             * Each constant carries the column's preferred width. The table model relies on this
             * order, so inserting or moving a constant shifts the columns.
             */
            NUMBER(70), FUNCTION(260), USER(110), MONITORED(110), UNIT(50), FACTORY_SETTINGS(90), MINIMUM(80), MAXIMUM(80), TYPE(60);

            private final int preferredWidth;

            COLUMN(int preferredWidth) {
                this.preferredWidth = preferredWidth;
            }

            public String columName() {
                // TYPE is the only constant the default branch can reach.
                switch (this) {
                    case NUMBER:
                        return Bundle.NUMBER();
                    case FUNCTION:
                        return Bundle.FUNCTION();
                    case USER:
                        return Bundle.USER();
                    case MONITORED:
                        return Bundle.MONITORED();
                    case UNIT:
                        return Bundle.UNIT();
                    case FACTORY_SETTINGS:
                        return Bundle.FACTORY_SETTINGS();
                    case MINIMUM:
                        return Bundle.MINIMUM();
                    case MAXIMUM:
                        return Bundle.MAXIMUM();
                    default:
                        return Bundle.TYPE();
                }
            }

            public int preferredWidth() {
                return preferredWidth;
            }
        }

        /** A named value of an enumerated parameter or of a field of a bitfield. */
        public static final class ParameterTextOptions {

            /**
             * For an enumerated row this is the raw value stored in the parameter. toText and
             * toValue map between it and the text.
             */
            private final long index;
            private final String text;

            public ParameterTextOptions(long index, String text) {
                this.index = index;
                this.text = text;
            }

            public long getIndex() {
                return index;
            }

            public String getText() {
                return text;
            }

            @Override
            public boolean equals(Object o) {
                // Equality uses both index and text, so the row's LinkedHashSet drops an option
                // given twice with the same index and text, but keeps two texts that share one
                // index.
                return o instanceof ParameterTextOptions && ((ParameterTextOptions) o).index == index && Objects.equals(((ParameterTextOptions) o).text, text);
            }

            @Override
            public int hashCode() {
                return Objects.hash(index, text);
            }
        }

        /** A field of a bitfield parameter: a check box, or a combo of named values when it has some. */
        public static final class ParameterBitOptions {

            /**
             * This class does not override equals, so the row's set keeps every instance passed
             * in, even ones with the same contents.
             */
            private final int index;
            private final int bits;
            private final boolean integer;
            private final String text;
            private final List<ParameterTextOptions> enums;

            public ParameterBitOptions(int index, int bits, boolean integer, String text) {
                // No named values, so the field is shown as a check box.
                this(index, bits, integer, text, Collections.emptyList());
            }

            public ParameterBitOptions(int index, int bits, boolean integer, String text, List<ParameterTextOptions> enums) {
                this.index = index;
                this.bits = bits;
                this.integer = integer;
                this.text = text;
                this.enums = enums;
            }

            public int getIndex() {
                return index;
            }

            public int getBits() {
                return bits;
            }

            public boolean isInteger() {
                return integer;
            }

            public String getText() {
                return text;
            }

            public List<ParameterTextOptions> getEnums() {
                return enums;
            }
        }

        /** Fired when a value changed from the file or the device; the new value is the column. */
        public static final String PROP_DEVICE_UPDATE = "PropDeviceUpdate";

        private final String parameterName;
        private final String displayName;
        private final String groupParameterId;
        private final String help;
        private final String text;
        private final String unit;
        private final int decimalDigits;
        private final boolean readOnly;
        private final boolean acessoryDisable;
        private final boolean controlTrigger;
        private final int decimalBase;
        private final Set<ParameterTextOptions> textOptions;
        private final Set<ParameterBitOptions> bitOptions;
        private final boolean configUserParameter;
        private final String formatter;
        private final String scanner;
        private final List<ParameterVarmap> structureElements;
        private final String rowToModelEquation;
        private final String modelToRowEquation;
        private final boolean storable;
        private final PropertyChangeSupport support = new PropertyChangeSupport(this);
        private boolean userVisible;
        private boolean monitoringVisible;
        private boolean userControlEnable = true;
        private boolean monitoringControlEnable = true;

        private RowModel(Builder b) {
            // The values, limits, factory setting and priority go to the superclass. The row reads
            // them back through its getters rather than keeping copies.
            super(b.parameterId, b.variableName, b.datatype, null, null, b.monitoring, b.user, b.min, b.max, b.factorySetting, b.priority);
            parameterName = b.parameterName;
            displayName = b.displayName;
            groupParameterId = b.groupParameterId;
            // Null help and null unit become empty strings, so the table never shows "null" for
            // them.
            help = b.help == null ? "" : b.help;
            setModbusAddress(b.modbusAddress);
            text = b.text;
            unit = b.unit == null ? "" : b.unit;
            decimalDigits = b.decimalDigits;
            readOnly = b.readOnly;
            acessoryDisable = b.acessoryDisable;
            controlTrigger = b.controlTrigger;
            decimalBase = b.decimalBase;
            // The options are copied into insertion-ordered sets. The builder's order is kept for
            // combos and for the first-match lookups in toText and toValue.
            textOptions = new LinkedHashSet<>(b.textOptions);
            bitOptions = new LinkedHashSet<>(b.bitOptions);
            configUserParameter = b.configUserParameter;
            formatter = b.formatter;
            scanner = b.scanner;
            // Kept as given, without a copy. An empty list, the builder's default, makes the row a
            // plain parameter.
            structureElements = b.structureElements;
            rowToModelEquation = b.rowToModelEquation;
            modelToRowEquation = b.modelToRowEquation;
            storable = b.storable;
            userVisible = b.userVisible;
            monitoringVisible = b.monitoringVisible;
            // The row listens to both of its values, so a change made through either one reaches
            // propertyChange. This is why the builder needs both values to be non-null.
            b.user.addPropertyChangeListener(this);
            b.monitoring.addPropertyChangeListener(this);
        }

        public void addPropertyChangeListener(PropertyChangeListener l) {
            support.addPropertyChangeListener(l);
        }

        public void removePropertyChangeListener(PropertyChangeListener l) {
            support.removePropertyChangeListener(l);
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // The source is compared by identity. Any event that does not come from the user
            // value, including events from other sources, is treated as coming from the monitored
            // column.
            COLUMN column = evt.getSource() == getUserValueImp().getUserValue() ? COLUMN.USER : COLUMN.MONITORED;
            // A value change is passed on with the new raw value. Any other event from a value is
            // passed on as a device update that names only the column.
            if (ParameterRegistry.PROP_VALUE.equals(evt.getPropertyName())) {
                // the names ParameterTablePanel declares (PROP_USER_VALUE_CHANGED, PROP_MONITORING_VALUE_CHANGED)
                support.firePropertyChange(column == COLUMN.USER ? "PropUserValue" : "PropMonitoringValue", null, evt.getNewValue());
            } else {
                support.firePropertyChange(PROP_DEVICE_UPDATE, null, column);
            }
        }

        public String getParameterName() {
            return parameterName;
        }

        public String getParameterDisplayName() {
            return displayName;
        }

        public String getGroupParameterId() {
            return groupParameterId;
        }

        public String getHelpText() {
            return help;
        }

        /** @return the function of the parameter, its text */
        public String getText() {
            return text;
        }

        public String getUnit() {
            return unit;
        }

        public int getDecimalDigits() {
            return decimalDigits;
        }

        public int getDecimalBase() {
            return decimalBase;
        }

        public boolean isReadOnly() {
            return readOnly;
        }

        public boolean isAcessoryDisable() {
            return acessoryDisable;
        }

        public boolean isControlTrigger() {
            return controlTrigger;
        }

        public boolean isConfigUserParameter() {
            return configUserParameter;
        }

        public boolean isStorable() {
            return storable;
        }

        public boolean isStructure() {
            // A structure row shows and edits its elements' values instead of its own.
            return !structureElements.isEmpty();
        }

        public List<ParameterVarmap> getStructureElements() {
            return structureElements;
        }

        public boolean isBitfield() {
            return !bitOptions.isEmpty();
        }

        public boolean isEnum() {
            // A row with both kinds of options counts as a bitfield, not as an enum.
            return !textOptions.isEmpty() && !isBitfield();
        }

        public Set<ParameterBitOptions> getBitOptions() {
            return bitOptions;
        }

        public Set<ParameterTextOptions> getTextOptions() {
            return textOptions;
        }

        public boolean isUserVisible() {
            return userVisible;
        }

        public void setUserVisible(boolean visible) {
            if (userVisible != visible) {
                userVisible = visible;
                // As with the group, old and new differ, so the event is delivered. A group that
                // listens to this row turns it into PROP_ROW_VISIBILITY.
                support.firePropertyChange(PROP_VISIBILITY, !visible, visible);
            }
        }

        public boolean isMonitoringVisible() {
            return monitoringVisible;
        }

        public void setMonitoringVisible(boolean visible) {
            // Unlike setUserVisible, this fires no event, so the table has to be refreshed by the
            // caller.
            monitoringVisible = visible;
        }

        public boolean isUserControlEnable() {
            return userControlEnable;
        }

        /** Enables or disables the user's value, as the control parameter's value decides. */
        public void setUserControlEnable(boolean enable) {
            // No event is fired; the new state only shows when the table next reads it.
            userControlEnable = enable;
        }

        public boolean isMonitoringControlEnable() {
            return monitoringControlEnable;
        }

        public void setMonitoringControlEnable(boolean enable) {
            monitoringControlEnable = enable;
        }

        /** Forgets the monitored value, which then shows empty. */
        public void setMonitoringEmpty() {
            // The structure's elements are cleared as well, so structureText for the monitored
            // column then returns an empty string.
            getMonitoringValue().setEmpty();
            structureElements.forEach(e -> e.getMonitoringValue().setEmpty());
            // The event names the column, so the table repaints the monitored cells even though no
            // value listener fired.
            support.firePropertyChange(PROP_DEVICE_UPDATE, null, COLUMN.MONITORED);
        }

        /** @return the user's value as shown */
        public String getUser() {
            return isStructure() ? structureText(true) : toText(getUserValueImp().getUserValue().getValue());
        }

        /** @return the monitored value as shown, empty while none was read */
        public String getMonitoring() {
            if (isStructure()) {
                return structureText(false);
            }
            // Without the empty check, a value never read would be shown as whatever raw value it
            // holds.
            return getMonitoringValue().isEmpty() ? "" : toText(getMonitoringValue().getValue());
        }

        public String getMinimum() {
            // An enumerated row shows its limits as numbers. toText would turn them into option
            // names, or fall back to digits when no option matches.
            return isEnum() ? number(getMin()) : toText(getMin());
        }

        public String getMaximum() {
            return isEnum() ? number(getMax()) : toText(getMax());
        }

        public String getDefaultSettings() {
            // A structure has no single factory value to show.
            return isStructure() ? "" : toText(getFactorySetting());
        }

        /** Sets the user's value from a text of the table (a number, or the name of an enumerated value). */
        public void setUser(String value) {
            if (isStructure()) {
                setStructure(value, true);
            } else {
                // toValue can throw NumberFormatException for text that does not parse, so callers
                // check the text with checkValidity first.
                getUserValueImp().getUserValue().setValue(toValue(value));
            }
        }

        /** Sets the monitored value from a text of the table; it is then sent to the device. */
        public void setMonitoring(String value) {
            if (isStructure()) {
                setStructure(value, false);
            } else {
                // Only the monitored value is set here; the send to the device is left to whatever
                // listens to that value.
                getMonitoringValue().setValue(toValue(value));
            }
        }

        /** @return the text as the table shows it: "5" becomes "5.0" for one decimal digit */
        public String normalizeString(String value) {
            // Goes through the same conversions as setUser and back, so it throws on text that
            // checkValidity would report as INVALID_FORMAT.
            return toText(toValue(value));
        }

        /** @return whether the text is a value of the parameter, or why not */
        public ParameterConversion.VALIDITY_OUTPUT checkValidity(String value) {
            if (isStructure()) {
                // For strings, each character fills one element. For other structures, each part
                // between semicolons fills one element. String.split drops trailing empty parts,
                // so "1;2;" counts as 2.
                int count = isString() ? value.length() : value.split(";").length;
                try {
                    // For strings the loop runs over no parts, so any text is accepted as long as
                    // it is not longer than the element count.
                    for (String part : isString() ? new String[0] : value.split(";")) {
                        if (!part.isBlank()) {
                            // Blank parts are allowed because setStructure writes 0 for them. The
                            // elements' own limits are not checked here.
                            Long.parseLong(part.trim());
                        }
                    }
                } catch (NumberFormatException ex) {
                    return ParameterConversion.VALIDITY_OUTPUT.INVALID_FORMAT;
                }
                // With 3 elements, "1;2;3;4" gives 4 parts and is reported as
                // GREATER_THAN_MAXIMUM. "1;;3" gives 3 parts and is valid.
                return count <= structureElements.size() ? ParameterConversion.VALIDITY_OUTPUT.VALID : ParameterConversion.VALIDITY_OUTPUT.GREATER_THAN_MAXIMUM;
            }
            long raw;
            try {
                // An enum text that matches no option and is not a number, or text that fails the
                // scanner, ends up here as a NumberFormatException.
                raw = toValue(value);
            } catch (NumberFormatException ex) {
                return ParameterConversion.VALIDITY_OUTPUT.INVALID_FORMAT;
            }
            // The limits are checked on the raw value, after rowToModelEquation, because min and
            // max are stored raw.
            return ParameterConversion.checkLimits(raw, getDatatype(), getMin(), getMax());
        }

        private boolean isString() {
            return DATATYPES.STRING.name().equals(getDatatype());
        }

        private String structureText(boolean user) {
            StringBuilder sb = new StringBuilder();
            for (ParameterVarmap e : structureElements) {
                ParameterRegistry.ParameterValue v = user ? e.getUserValueImp().getUserValue() : e.getMonitoringValue();
                // In the monitored column, a single element that was never read blanks the whole
                // text, so a half-read structure is never shown.
                if (!user && v.isEmpty()) {
                    return "";
                }
                if (isString()) {
                    // For strings, each element is one character code, and the first 0 ends the
                    // text. Elements 72, 105, 0, 0 show as two characters.
                    if (v.getValue() == 0) {
                        break;
                    }
                    sb.append((char) v.getValue());
                } else {
                    // Numbers are joined with "; ". Values 1, 2 and 3 show as "1; 2; 3", which
                    // setStructure reads back because it trims each part.
                    sb.append(sb.length() == 0 ? "" : "; ").append(v.getValue());
                }
            }
            return sb.toString();
        }

        private void setStructure(String value, boolean user) {
            String[] parts = value.split(";");
            // Every element is written. Missing characters or parts become 0, and extra ones are
            // ignored. With four elements, "5;;7" sets 5, 0, 7 and 0.
            for (int i = 0; i < structureElements.size(); i++) {
                ParameterVarmap e = structureElements.get(i);
                long v;
                if (isString()) {
                    v = i < value.length() ? value.charAt(i) : 0;
                } else {
                    // A part that is not a number throws NumberFormatException partway through.
                    // Elements before it have already been written by then.
                    v = i < parts.length && !parts[i].isBlank() ? Long.parseLong(parts[i].trim()) : 0;
                }
                (user ? e.getUserValueImp().getUserValue() : e.getMonitoringValue()).setValue(v);
            }
        }

        private String number(long raw) {
            // Like toText, but it never maps to an option name or applies the formatter. This
            // suits limits of enumerated rows.
            return ParameterConversion.toText(equation(modelToRowEquation, raw), getDatatype(), decimalDigits, decimalBase);
        }

        private String toText(long raw) {
            if (isEnum()) {
                // A raw value with no option falls back to its digits. With options 1 "Off" and 2
                // "On", the value 2 shows as "On" and the value 7 shows as "7".
                return textOptions.stream().filter(o -> o.getIndex() == raw).map(ParameterTextOptions::getText).findFirst().orElse(String.valueOf(raw));
            }
            if (isBitfield()) {
                // A bitfield shows its raw value in decimal, with no equation, digits or base
                // applied.
                return String.valueOf(raw);
            }
            long row = equation(modelToRowEquation, raw);
            // The formatter is a String.format pattern that receives the value as a long. Without
            // one, ParameterConversion applies the decimal digits and the base.
            return formatter == null ? ParameterConversion.toText(row, getDatatype(), decimalDigits, decimalBase) : String.format(formatter, row);
        }

        private long toValue(String value) {
            if (isEnum()) {
                for (ParameterTextOptions o : textOptions) {
                    // Names are matched exactly: case counts and no trimming is done. An unmatched
                    // text falls through, and the next line reads it as a raw index.
                    if (o.getText().equals(value)) {
                        return o.getIndex();
                    }
                }
            }
            if (isEnum() || isBitfield()) {
                return Long.parseLong(value.trim());
            }
            String number = value;
            if (scanner != null) {
                // The scanner must match the whole trimmed text. Its first group is taken when it
                // has one, otherwise the whole match. For example, "(\\d+) ms" turns "25 ms" into
                // "25".
                java.util.regex.Matcher m = java.util.regex.Pattern.compile(scanner).matcher(value.trim());
                if (!m.matches()) {
                    throw new NumberFormatException(value);
                }
                number = m.groupCount() > 0 ? m.group(1) : m.group();
            }
            // The text is converted with the row's digits and base first, and rowToModelEquation
            // is applied after that, the reverse order of toText.
            return equation(rowToModelEquation, ParameterConversion.toValue(number, getDatatype(), decimalDigits, decimalBase));
        }

        /**
         * Applies an equation of the form "x*10", "x/10", "x+5" or "x-5" to a value; none leaves it
         * as it is.
         */
        static long equation(String equation, long x) {
            // A null or blank equation leaves the value unchanged, so rows without equations pass
            // through.
            if (equation == null || equation.isBlank()) {
                return x;
            }
            // After spaces are removed, the operator is read at index 1 and the operand from index
            // 2 on. This assumes a one-character variable. "x / 10" becomes "x/10", and 57 maps to
            // 5 because the division is integer division.
            String e = equation.replace(" ", "");
            // A non-numeric operand throws NumberFormatException here, before the operator is
            // checked. "x+-5" parses the operand as -5.
            long operand = Long.parseLong(e.substring(2));
            switch (e.charAt(1)) {
                case '*':
                    return x * operand;
                case '/':
                    return x / operand;
                case '+':
                    return x + operand;
                case '-':
                    return x - operand;
                default:
                    // Any other operator character is rejected rather than ignored.
                    throw new IllegalArgumentException(equation);
            }
        }

        @Override
        public String toString() {
            // This is the row's display name and function text as one string.
            return displayName + " - " + text;
        }

        /** Builds a row; the values not given to the constructor have the defaults of a plain parameter. */
        public static final class Builder {

            private final String parameterName;
            private final String displayName;
            private final String parameterId;
            private final String groupParameterId;
            private final String variableName;
            private final String help;
            private final int modbusAddress;
            private final String text;
            private final long min;
            private final long max;
            private final long factorySetting;
            private final String unit;
            private final String datatype;
            private final ParameterRegistry.ParameterValue user;
            private final ParameterRegistry.ParameterValue monitoring;
            private final boolean monitoringVisible;
            private int decimalDigits;
            private boolean readOnly;
            private boolean acessoryDisable;
            private boolean controlTrigger;
            /**
             * The defaults describe a plain parameter: base 10, visible to the user, storable,
             * with no options, no structure, no equations and priority 0.
             */
            private int decimalBase = 10;
            private List<ParameterTextOptions> textOptions = Collections.emptyList();
            private List<ParameterBitOptions> bitOptions = Collections.emptyList();
            private boolean configUserParameter;
            private byte priority;
            private boolean userVisible = true;
            private String formatter;
            private String scanner;
            private List<ParameterVarmap> structureElements = Collections.emptyList();
            private String rowToModelEquation;
            private String modelToRowEquation;
            private boolean storable = true;

            /**
             * The arguments here are the ones every row needs. user and monitoring must not be
             * null, because the row registers itself on both.
             */
            public Builder(String parameterName, String displayName, String parameterId, String groupParameterId, String variableName,
                    String help, int modbusAddress, String text, long min, long max, long factorySetting, String unit, String datatype,
                    ParameterRegistry.ParameterValue user, ParameterRegistry.ParameterValue monitoring, boolean monitoringVisible) {
                this.parameterName = parameterName;
                this.displayName = displayName;
                this.parameterId = parameterId;
                this.groupParameterId = groupParameterId;
                this.variableName = variableName;
                this.help = help;
                this.modbusAddress = modbusAddress;
                this.text = text;
                this.min = min;
                this.max = max;
                this.factorySetting = factorySetting;
                this.unit = unit;
                this.datatype = datatype;
                this.user = user;
                this.monitoring = monitoring;
                this.monitoringVisible = monitoringVisible;
            }

            public Builder decimalDigits(int value) {
                decimalDigits = value;
                return this;
            }

            public Builder readOnly(boolean value) {
                readOnly = value;
                return this;
            }

            public Builder acessoryDisable(boolean value) {
                acessoryDisable = value;
                return this;
            }

            public Builder controlTrigger(boolean value) {
                controlTrigger = value;
                return this;
            }

            public Builder decimalBase(int value) {
                decimalBase = value;
                return this;
            }

            public Builder textOptions(List<ParameterTextOptions> value) {
                textOptions = value;
                return this;
            }

            public Builder bitOptions(List<ParameterBitOptions> value) {
                bitOptions = value;
                return this;
            }

            public Builder configUserParameter(boolean value) {
                configUserParameter = value;
                return this;
            }

            public Builder priority(byte value) {
                priority = value;
                return this;
            }

            public Builder userVisible(boolean value) {
                userVisible = value;
                return this;
            }

            public Builder formatter(String value) {
                formatter = value;
                return this;
            }

            public Builder scanner(String value) {
                scanner = value;
                return this;
            }

            public Builder structureElements(List<ParameterVarmap> value) {
                structureElements = value;
                return this;
            }

            public Builder rowToModelEquation(String value) {
                rowToModelEquation = value;
                return this;
            }

            public Builder modelToRowEquation(String value) {
                modelToRowEquation = value;
                return this;
            }

            public Builder storable(boolean value) {
                storable = value;
                return this;
            }

            /**
             * Each call makes a new row that registers on the same two values. Building twice
             * leaves both rows listening.
             */
            public RowModel build() {
                return new RowModel(this);
            }
        }
    }
}
