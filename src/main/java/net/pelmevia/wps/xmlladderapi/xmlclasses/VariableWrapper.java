/*
 * Wraps an existing VARIABLE and forwards its tag, type, value, address, size and instance
 * accessors to it. It adds helpers that derive bit length and byte offsets from the data type
 * through Iec61131Constants.DATATYPES. Reads and writes through the wrapper affect the wrapped
 * variable, and comparisons delegate to it as well.
 */
package net.pelmevia.wps.xmlladderapi.xmlclasses;

import net.pelmevia.wps.xmleqmtapi.controller.Iec61131Constants;

public class VariableWrapper extends VARIABLE {
    /**
     * Delegation target shared by all overridden accessors.
     */
    private final VARIABLE variable;

    public VariableWrapper(VARIABLE v) {
        this.variable = v;
    }

    /**
     * Each accessor below overrides VARIABLE, so code holding the wrapper as a plain VARIABLE
     * still reaches the wrapped instance.
     */
    @Override
    public String getTag() {
        return this.variable.getTag();
    }

    @Override
    public void setTag(String value) {
        this.variable.setTag(value);
    }

    @Override
    public boolean isSetTag() {
        return this.variable.isSetTag();
    }

    @Override
    public String getDatatype() {
        return this.variable.getDatatype();
    }

    @Override
    public void setDatatype(String value) {
        this.variable.setDatatype(value);
    }

    @Override
    public boolean isSetDatatype() {
        return this.variable.isSetDatatype();
    }

    @Override
    public String getInitialvalue() {
        return this.variable.getInitialvalue();
    }

    @Override
    public void setInitialvalue(String value) {
        this.variable.setInitialvalue(value);
    }

    @Override
    public boolean isSetInitialvalue() {
        return this.variable.isSetInitialvalue();
    }

    @Override
    public String getAt() {
        return this.variable.getAt();
    }

    @Override
    public void setAt(String value) {
        this.variable.setAt(value);
    }

    @Override
    public boolean isSetAt() {
        return this.variable.isSetAt();
    }

    @Override
    public String getAddress() {
        return this.variable.getAddress();
    }

    @Override
    public void setAddress(String value) {
        this.variable.setAddress(value);
    }

    @Override
    public boolean isSetAddress() {
        return this.variable.isSetAddress();
    }

    @Override
    public String getGroup() {
        return this.variable.getGroup();
    }

    @Override
    public void setGroup(String value) {
        this.variable.setGroup(value);
    }

    @Override
    public boolean isSetGroup() {
        return this.variable.isSetGroup();
    }

    @Override
    public String getBit() {
        return this.variable.getBit();
    }

    @Override
    public void setBit(String value) {
        this.variable.setBit(value);
    }

    @Override
    public boolean isSetBit() {
        return this.variable.isSetBit();
    }

    @Override
    public String getSize() {
        return this.variable.getSize();
    }

    public int getIntegerSize() {
        return this.isSetSize() && (!this.getSize().isEmpty()) ? Integer.valueOf(this.getSize()) : 0;
    }

    @Override
    public void setSize(String value) {
        this.variable.setSize(value);
    }

    @Override
    public boolean isSetSize() {
        return this.variable.isSetSize();
    }

    @Override
    public boolean isVarInstance() {
        return this.variable.isVarInstance();
    }

    @Override
    public void setVarInstance(boolean value) {
        this.variable.setVarInstance(value);
    }

    @Override
    public boolean isSetVarInstance() {
        return this.variable.isSetVarInstance();
    }

    @Override
    public void unsetVarInstance() {
        this.variable.unsetVarInstance();
    }

    /**
     * Ordering follows the wrapped VARIABLE compared against the given one, not the wrapper's own
     * inherited fields.
     */
    @Override
    public int compareTo(VARIABLE anotherVariable) {
        return this.variable.compareTo(anotherVariable);
    }

    public String getType(int index) {
        return this.variable.getDatatype();
    }

    public int getLength() {
        // valueOf throws IllegalArgumentException when the datatype string is not a constant name
        // of DATATYPES, and NullPointerException when it is null.
        Iec61131Constants.DATATYPES d = Iec61131Constants.DATATYPES.valueOf(getDatatype());
        return d.getBitsize();
    }

    public int getOffset(int index) {
        int length = getLength();
        // For one-bit types the index counts bits, eight per byte, so index 13 gives byte 1.
        // Otherwise it counts whole elements, so a 16-bit type at index 3 gives byte 6.
        return length == 1 ? index / 8 : index * (length / 8);
    }

    public int getPosition(int index) {
        int length = getLength();
        // For one-bit types the bit within the byte that getOffset gives, so index 13 gives bit 5.
        return length == 1 ? index % 8 : 0;
    }

    public int getByteSizeAligned() {
        return 0;
    }

}
