/*
 * The record of a composite data type: a structure, a function block's instance or a user function
 * block. Its members are the VARIABLEs that declare the type, in declaration order. The members
 * without a group, or in the VAR_IN, VAR_OUT and VAR_IN_OUT groups, are its arguments, numbered
 * from 0 in that order; the LOCAL members only take space. The image is laid out like the global
 * data: BOOL members share bytes bit by bit, every other member starts on a byte aligned to its
 * element width (at most 4), a STRING takes its length plus the terminating zero, an array its
 * elements one after the other, and a member of a composite type the aligned image of the struct
 * that the provider gives for that type.
 */
package net.pelmevia.wps.ladderpaletteitemapi.structs;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.pelmevia.wps.ladderpaletteitemapi.LadderIecStructProvider;
import net.pelmevia.wps.wpsutilities.iec61131.ConverterIEC61131;
import net.pelmevia.wps.xmleqmtapi.controller.Iec61131Constants;
import net.pelmevia.wps.xmlladderapi.enums.EnumGroup;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;

public class IecStruct {

    private static final class Member {
        private final VARIABLE variable;
        private final int elements;
        private final int bitLength;
        private final int offset;
        private final int bitIndex;
        private final IecStruct struct;
        private String initialValue;

        private Member(VARIABLE variable, int elements, int bitLength, int offset, int bitIndex, IecStruct struct) {
            this.variable = variable;
            this.elements = elements;
            this.bitLength = bitLength;
            this.offset = offset;
            this.bitIndex = bitIndex;
            this.struct = struct;
            this.initialValue = variable.getInitialvalue();
        }
    }

    private final String name;
    private final Map<String, Member> members = new LinkedHashMap<>();
    private final List<Member> arguments = new ArrayList<>();
    private final int bitAlign;
    private final int size;

    /**
     * @param name the data type name
     * @param variables the declaration of the type
     * @param provider gives the struct of each member of a composite type
     */
    public IecStruct(String name, List<VARIABLE> variables, LadderIecStructProvider provider) {
        this.name = name;
        int offset = 0;
        int bit = 0;
        int align = 8;
        for (VARIABLE variable : variables) {
            int declared = declaredSize(variable);
            String datatype = variable.getDatatype();
            IecStruct struct = null;
            int bitLength;
            int elementBytes;
            if (Iec61131Constants.DATATYPES.contains(datatype)) {
                bitLength = datatype.equals("STRING") ? (declared + 1) * 8 : Iec61131Constants.DATATYPES.valueOf(datatype).getBitsize();
                elementBytes = datatype.equals("STRING") ? 1 : Math.max(1, bitLength / 8);
            } else {
                struct = provider.getInstanceIecStruct(datatype);
                bitLength = struct.size() * 8;
                elementBytes = struct.getBitAlign() / 8;
            }
            int elements = (declared > 0 && !"STRING".equals(datatype)) ? declared : 1;
            Member member;
            if (bitLength == 1) {
                member = new Member(variable, elements, 1, offset + bit / 8, bit % 8, null);
                bit += elements;
            } else {
                offset += (bit + 7) / 8;
                bit = 0;
                int memberAlign = Math.min(elementBytes, 4);
                offset = (offset + memberAlign - 1) / memberAlign * memberAlign;
                align = Math.max(align, memberAlign * 8);
                member = new Member(variable, elements, bitLength, offset, 0, struct);
                offset += elements * (bitLength / 8);
            }
            members.put(variable.getTag(), member);
            if (!variable.isSetGroup() || EnumGroup.valueOf(variable.getGroup()).isUserFb()) {
                arguments.add(member);
            }
        }
        offset += (bit + 7) / 8;
        this.bitAlign = align;
        this.size = (offset + align / 8 - 1) / (align / 8) * (align / 8);
    }

    private static int declaredSize(VARIABLE variable) {
        if (!variable.isSetSize() || variable.getSize().isEmpty()) {
            return 0;
        }
        return Integer.parseInt(ConverterIEC61131.fromIecFormat(variable.getSize()));
    }

    public String getName() {
        return name;
    }

    /**
     * @return the name of argument argNumber, null past the last one
     */
    public String getArgumentName(int argNumber) {
        return argNumber >= 0 && argNumber < arguments.size() ? arguments.get(argNumber).variable.getTag() : null;
    }

    /**
     * @return the number of the last argument, -1 when there is none
     */
    public int getLastArgNumber() {
        return arguments.size() - 1;
    }

    /**
     * @return the data type of argument argNumber, null past the last one
     */
    public String getPublicMemberDataType(int argNumber) {
        return argNumber >= 0 && argNumber < arguments.size() ? arguments.get(argNumber).variable.getDatatype() : null;
    }

    /**
     * @param memberName a member, or an element of an array member as "name$index"
     * @return its data type, null for no member
     */
    public String getMemberDataType(String memberName) {
        int dollar = memberName.indexOf('$');
        Member member = members.get(dollar > 0 ? memberName.substring(0, dollar) : memberName);
        return member == null ? null : member.variable.getDatatype();
    }

    /**
     * @return the declared type of the member, null for no member
     */
    public String getVarType(String memberName) {
        Member member = members.get(memberName);
        return member == null ? null : member.variable.getDatatype();
    }

    /**
     * @return the declared size of the member (elements of an array, length of a STRING, 0 for a
     * single value), null for no member
     */
    public Integer getArgumentSize(String memberName) {
        Member member = members.get(memberName);
        return member == null ? null : declaredSize(member.variable);
    }

    /**
     * @return the byte offset of the member in the image
     */
    public int getMemberOffset(String memberName) {
        return members.get(memberName).offset;
    }

    /**
     * @return the bit of its first byte where a BOOL member starts, 0 for the others
     */
    public int getMemberBitIndex(String memberName) {
        return members.get(memberName).bitIndex;
    }

    /**
     * @return the bits of one element of the member
     */
    public int getMemberBitLength(String memberName) {
        return members.get(memberName).bitLength;
    }

    /**
     * @return the tags of the members of the group, in declaration order, in a new list
     */
    public List<String> getVarListByType(EnumGroup group) {
        List<String> list = new ArrayList<>();
        for (Member member : members.values()) {
            if (group.name().equals(member.variable.getGroup())) {
                list.add(member.variable.getTag());
            }
        }
        return list;
    }

    /**
     * @return the tags of all members, in declaration order
     */
    public List<String> getVariableNameList() {
        return new ArrayList<>(members.keySet());
    }

    /**
     * @return the alignment of the image in bits
     */
    public int getBitAlign() {
        return bitAlign;
    }

    /**
     * @return the bytes of the image, padded to its alignment
     */
    public int size() {
        return size;
    }

    /**
     * Takes the initial values of an instance: one ';'-separated slot per argument, in argument
     * order, and per element for an array argument. An empty or missing slot keeps the member's
     * declared initial value; a composite member keeps its own struct's values.
     */
    public void setInitialValues(String initialValues) {
        String[] values = initialValues == null ? new String[0] : initialValues.split(";", -1);
        int slot = 0;
        for (Member member : arguments) {
            int count = member.elements;
            StringBuilder value = new StringBuilder();
            boolean given = false;
            for (int i = 0; i < count; i++, slot++) {
                String text = slot < values.length ? values[slot].trim() : "";
                given |= !text.isEmpty();
                value.append(i > 0 ? ";" : "").append(text);
            }
            member.initialValue = given ? value.toString() : member.variable.getInitialvalue();
        }
    }

    /**
     * @return the image with every member at its initial value, little-endian, positioned at 0
     */
    public ByteBuffer getAlignedByteBuffer() {
        ByteBuffer buffer = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        for (Member member : members.values()) {
            if (member.struct != null) {
                ByteBuffer image = member.struct.getAlignedByteBuffer();
                for (int i = 0; i < member.elements; i++) {
                    image.rewind();
                    buffer.position(member.offset + i * member.struct.size());
                    buffer.put(image);
                }
                continue;
            }
            String datatype = member.variable.getDatatype();
            String initial = member.initialValue == null ? "" : member.initialValue.trim();
            if (datatype.equals("STRING")) {
                String text = ConverterIEC61131.fromIecFormat(initial);
                if (text.length() >= 2 && text.startsWith("'") && text.endsWith("'")) {
                    text = text.substring(1, text.length() - 1);
                }
                buffer.position(member.offset);
                buffer.put(new IecValue(text, member.bitLength / 8 - 1).getBytes());
                continue;
            }
            String[] values = initial.split(";");
            for (int i = 0; i < member.elements; i++) {
                String text = i < values.length ? values[i].trim() : "";
                double d = text.isEmpty() ? 0 : Double.parseDouble(ConverterIEC61131.valueFromIecFormat(datatype, text));
                if (member.bitLength == 1) {
                    int bit = member.bitIndex + i;
                    int at = member.offset + bit / 8;
                    if (d != 0) {
                        buffer.put(at, (byte) (buffer.get(at) | (1 << (bit % 8))));
                    }
                } else {
                    try {
                        buffer.position(member.offset + i * member.bitLength / 8);
                        buffer.put(new IecValue(d, datatype).getByteBuffer());
                    } catch (IOException ex) {
                        throw new IllegalStateException(ex);
                    }
                }
            }
        }
        buffer.rewind();
        return buffer;
    }
}
