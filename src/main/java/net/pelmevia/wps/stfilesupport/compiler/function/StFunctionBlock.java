/*
 * Gives a palette block that has an IecStruct a member view alongside its arguments. On first use,
 * fieldsInit lets the superclass initialize, then reads the block's inst0 to instN property
 * entries. Each entry becomes an StMember, and entries that match no argument by pin also become
 * new arguments. The argument list and the case-insensitive maps are then rebuilt. Every accessor
 * calls the synchronized fieldsInit first, so the whole build happens once, under the object's
 * monitor, before any state is read.
 */
package net.pelmevia.wps.stfilesupport.compiler.function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import net.pelmevia.wps.ladderpaletteitemapi.api.LadderItemData;
import net.pelmevia.wps.ladderpaletteitemapi.structs.IecStruct;
import net.pelmevia.wps.stfilesupport.parser.data.DataType;

public class StFunctionBlock extends StFunctionalBlock implements StStruct {

    /**
     * Supplies each member's intermediate-code name through getArgumentName(pin).
     */
    protected final IecStruct iecStruct;

    protected List<StMember> memberList;
    protected Map<String, StMember> memberMap;

    StFunctionBlock(LadderItemData ladderItemData, IecStruct iecStruct) {
        super(ladderItemData);
        this.iecStruct = iecStruct;
    }

    @Override
    protected synchronized void fieldsInit() {
        super.fieldsInit();

        // Check initialized state
        if (memberList != null) {
            return;
        }
        // Initialization
        Map<Integer, StArgument> argumentMapByPin = argumentList.stream()
                .collect(Collectors.toMap(
                        arg -> arg.pin,
                        Function.identity()));
        // argumentMapByPin, built just above, throws IllegalStateException from Collectors.toMap
        // if two arguments share a pin. newArgumentList gathers the arguments added for instance
        // entries that have no argument.
        List<StArgument> newArgumentList = new ArrayList<>();

        // The member count comes from the count token of insttab. A block without insttab falls
        // back to "count:0" and so gets no members.
        final int memberCount = Integer.parseInt(
                FuncUtils.getLadderitemProps(
                        ladderItemData.getProps().getProperty("insttab", "count:0"))
                .get("count"));

        if (ladderItemData.getArgumentTypes().isEmpty()) {
            this.argumentMap = new HashMap<>();
        }

        // > Sets single Member List
        this.memberList = Collections.unmodifiableList(IntStream.range(0, memberCount)
                .mapToObj(index -> ladderItemData.getProps()
                        .getProperty(String.format("inst%s", index)))
                .map(raw -> FuncUtils.getLadderitemProps(raw))
                .filter(props -> !"-3".equals(props.get("pin"))) // skip entries with pin -3
                .filter(props -> !props.isEmpty()) // skip missing entries
                .map(props -> {
                    // An entry that passed the filters must have pin, mode and type tokens; a
                    // missing one throws.
                    int pin = Integer.parseInt(props.get("pin"));
                    StArgument argument = argumentMapByPin.get(pin);
                    String mode = props.get("mode");
                    // The mode decides the flags: INOUT sets both in and out, while STACKIN and
                    // STACKOUT also set stack.
                    boolean in = mode.matches("^(IN|INOUT|STACKIN)$");
                    boolean out = mode.matches("^(OUT|INOUT|STACKOUT)$");
                    boolean stack = mode.matches("^(STACKIN|STACKOUT)$");
                    String iCodeName = iecStruct.getArgumentName(pin);
                    DataType type = DataType.valueOf(props.get("type"));
                    String memberName;
                    String defaultValue;
                    // For an entry with no argument at its pin, the name comes from the entry and
                    // the default is "''" for STRING or "0" otherwise. Only non-stack entries
                    // become new arguments. For example, "pin:5 mode:OUT type:INT name:Q" gives
                    // member Q with default "0" plus an output argument at pin 5.
                    if (argument == null) {
                        memberName = props.get("name");
                        defaultValue = (type == DataType.STRING) ? "''" : "0";
                        if (!stack) {
                            newArgumentList.add(new StArgument(pin,
                                    memberName,
                                    in,
                                    out,
                                    0,
                                    0,
                                    null,
                                    type.name(),
                                    type.name() + "#"));
                        }
                    } else {
                        // Pins that already have an argument keep the argument's name and take the
                        // default stored under "arg" plus the pin, such as "arg2".
                        String argKey = String.format("arg%s", pin);
                        defaultValue = ladderItemData.getArgumentDefaults().get(argKey);
                        memberName = argument.name;
                    }
                    StMember member = new StMember(
                            pin,
                            memberName,
                            iCodeName,
                            defaultValue,
                            type);
                    return member;
                })
                .collect(Collectors.toList())
        );

        // > Sets single Member Map
        this.memberMap = memberList.stream()
                .collect(Collectors.toMap(
                        member -> member.name.toUpperCase(),
                        Function.identity()));

        // The merged arguments are sorted by ascending pin, so the added arguments fall in among
        // the existing ones. The name map built next throws if two arguments share an uppercased
        // name.
        this.argumentList = Collections.unmodifiableList(
                Stream.concat(
                        this.argumentList.stream(),
                        newArgumentList.stream()
                )
                .sorted((a,b) -> a.pin - b.pin)
                .collect(Collectors.toList()));

        // > Sets single Argument Map
        this.argumentMap = argumentList.stream()
                .collect(Collectors.toMap(
                        arg -> arg.name.toUpperCase(),
                        Function.identity()));
    }

    /**
     * Gets all StMember elements from the current
     * block.
     *
     * @return A immutable List containing the members.
     * @see StStruct#getMembers()
     */
    @Override
    public List<StMember> getMembers() {
        fieldsInit();
        return memberList;
    }

    /**
     * Grabs the StMember content from its name.
     *
     * @param name the member name, case-insensitive
     * @see StStruct#getMember(java.lang.String)
     * @return the member, or null if not found
     */
    @Override
    public StMember getMember(String name) {
        fieldsInit();
        return memberMap.get(name.toUpperCase());
    }

    /**
     * Simply checks if the current block has the
     * desired member name.
     *
     * @param name the member name, case-insensitive
     *
     * @return True if has the member, false otherwise.
     */
    @Override
    public boolean hasMember(String name) {
        fieldsInit();
        return memberMap.containsKey(name.toUpperCase());
    }

    /**
     * Simply grabs the IecStruct of this
     * FB Block item.
     *
     * @return The wrapped IecStruct.
     */
    @Override
    public IecStruct getIecStruct() {
        return iecStruct;
    }

    /**
     * Grabs the wire-in member.
     *
     * @return The wire-in <b>StMember</b>.
     */
    @Override
    public StMember getWirein() {
        // The wire members are read only after fieldsInit, like every member accessor here.
        fieldsInit();
        return this.wirein;
    }

    /**
     * Gets the wire-out member.
     *
     * @return The wire-out <b>StMember</b>.
     */
    @Override
    public StMember getWireout() {
        fieldsInit();
        return this.wireout;
    }

    @Override
    public String getTypeName() {
        return "Function Block";
    }

}
