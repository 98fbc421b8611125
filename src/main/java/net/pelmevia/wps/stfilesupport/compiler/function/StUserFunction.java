/*
 * A user function block of the resource, called from ST through the device's user-function-block
 * item (FB_USERFB...): its template and stack effect are that item's, its arguments and members
 * are the inputs and outputs of its struct (VAR_IN, VAR_IN_OUT and VAR_OUT). Its ST name is the
 * struct's name without the USERFB_ prefix.
 */
package net.pelmevia.wps.stfilesupport.compiler.function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.pelmevia.wps.ladderpaletteitemapi.api.LadderItemData;
import net.pelmevia.wps.ladderpaletteitemapi.structs.IecStruct;
import net.pelmevia.wps.ladderpaletteitemapi.structs.IecStructUtils;
import net.pelmevia.wps.stfilesupport.parser.data.DataType;
import net.pelmevia.wps.xmlladderapi.enums.EnumGroup;

/**
 * Fills the argument and member lists from the struct instead of from palette properties;
 * getResult is overridden to return null.
 */
public class StUserFunction extends StFunctionBlock {

    StUserFunction(StFunctionBlock deviceUserFB, IecStruct iecStruct) {
        super(new LadderItemData(deviceUserFB.ladderItemData, iecStruct), iecStruct);
    }

    @Override
    protected synchronized void fieldsInit() {
        // memberList is assigned last, so it marks the end of the build. If anything below throws,
        // for example valueOf on a type name the enum lacks, memberList stays null and the next
        // call tries again.
        if (memberList != null) {
            return;
        }
        List<StArgument> arguments = new ArrayList<>();
        List<StMember> members = new ArrayList<>();
        // The VAR_IN_OUT members join the inputs, so an in-out member counts as in. It counts as
        // out only if the VAR_OUT list also holds its name.
        List<String> inputs = new ArrayList<>(iecStruct.getVarListByType(EnumGroup.VAR_IN));
        inputs.addAll(iecStruct.getVarListByType(EnumGroup.VAR_IN_OUT));
        List<String> outputs = iecStruct.getVarListByType(EnumGroup.VAR_OUT);
        // Pins run from 0 up to and including the last argument number. A pin whose name is in
        // neither list is skipped, so pin numbers can have gaps and need not match positions in
        // the lists.
        for (int pin = 0; pin <= iecStruct.getLastArgNumber(); pin++) {
            String name = iecStruct.getArgumentName(pin);
            boolean in = inputs.contains(name);
            boolean out = outputs.contains(name);
            if (!in && !out) {
                continue;
            }
            DataType type = DataType.valueOf(iecStruct.getMemberDataType(name));
            Integer size = iecStruct.getArgumentSize(name);
            // A STRING's size counts characters, not elements, so it becomes 0 and the argument is
            // a scalar. An INT of size 10 gets arrayMin = arrayMax = 10, the only length it
            // accepts.
            int length = size == null || type == DataType.STRING ? 0 : size;
            // The literal list is the type followed by "#" ("INT#"). StArgument drops the "#", so
            // variables and constants both take INT.
            arguments.add(new StArgument(pin, name, in, out, length, length, null, type.name(), type.name() + "#"));
            // The default value is an empty string literal for STRING and "0" for every other
            // type.
            members.add(new StMember(pin, name, name, type == DataType.STRING ? "''" : "0", type));
        }
        argumentList = Collections.unmodifiableList(arguments);
        argumentMap = new HashMap<>();
        // Both maps are keyed by upper-case name, so looking up an argument or a member ignores
        // case.
        arguments.forEach(a -> argumentMap.put(a.getName().toUpperCase(), a));
        memberMap = new HashMap<>();
        members.forEach(m -> memberMap.put(m.getName().toUpperCase(), m));
        memberList = Collections.unmodifiableList(members);
    }

    @Override
    public String getId() {
        return iecStruct.getName();
    }

    @Override
    public String getName() {
        String id = iecStruct.getName();
        // The prefix is removed only when it is there. A struct named with the prefix followed by
        // MIXER gives MIXER; any other struct keeps its whole name.
        return id.startsWith(IecStructUtils.USERFB_PREFIX) ? id.substring(IecStructUtils.USERFB_PREFIX.length()) : id;
    }

    @Override
    public String getLadderName() {
        return getName();
    }

    @Override
    public StArgument getResult() {
        // A user function block call has no result of its own, which matches the null result of a
        // function block call in StFuncCall.
        return null;
    }
}
