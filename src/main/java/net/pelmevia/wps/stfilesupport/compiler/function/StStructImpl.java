/*
 * Wraps a plain IecStruct as an StStruct. Its name is the struct id with
 * IecStructUtils.STRUCT_PREFIX removed, and its key is that name in uppercase; both are computed
 * once and cached. Members are built lazily by the synchronized fieldsInit, one per argument pin,
 * each typed from the struct's member data types. Key, name and member initialization all lock on
 * the object itself.
 */
package net.pelmevia.wps.stfilesupport.compiler.function;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.pelmevia.wps.ladderpaletteitemapi.structs.IecStruct;
import net.pelmevia.wps.ladderpaletteitemapi.structs.IecStructUtils;
import net.pelmevia.wps.stfilesupport.parser.data.DataType;

public class StStructImpl implements StStruct {

    /**
     * Matches ids that begin with the literal struct prefix and captures the rest as the name.
     */
    private static final Pattern STRUCT_PATTERN = Pattern.compile(String.format("^%s(.*)$", Pattern.quote(IecStructUtils.STRUCT_PREFIX)));
    protected final IecStruct iecStruct;
    // Lazily derived from the struct id
    protected String key;
    /**
     * Cached by getName and guarded by the object's monitor.
     */
    protected String name;

    protected List<StMember> memberList;
    protected Map<String, StMember> memberMap;

    StStructImpl(IecStruct iecStruct) {

        this.iecStruct = iecStruct;

    }

    /**
     * Builds the members once; later calls see a non-null memberList and return at once.
     */
    protected synchronized void fieldsInit() {
        // Check initialized state
        if (memberList != null) {
            return;
        }

        // Initialization
        int memberCount = iecStruct.getLastArgNumber() + 1;

        // > Sets single Member List
        this.memberList = Collections.unmodifiableList(IntStream.range(0, memberCount)
                .mapToObj(pin -> {
                    String memberName = iecStruct.getArgumentName(pin);
                    // The type name must match a DataType constant, or valueOf throws
                    // IllegalArgumentException.
                    DataType type = DataType.valueOf(iecStruct.getMemberDataType(memberName));

                    String defaultValue = (type == DataType.STRING) ? "''" : "0";

                    // The member name also serves as its intermediate-code name, unlike
                    // StFunctionBlock, which takes that name from getArgumentName.
                    StMember member = new StMember(
                            pin,
                            memberName,
                            memberName,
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
    }

    @Override
    public String getId() {
        return iecStruct.getName();
    }

    @Override
    public String getKey() {
        // Calls getName while holding the lock; Java monitors are reentrant, so the nested
        // synchronized block does not deadlock.
        synchronized (this) {
            if (key == null) {
                key = this.getName().toUpperCase();
            }
        }
        return key;
    }

    @Override
    public String getName() {
        synchronized (this) {
            if (name == null) {
                // An id without the prefix is used unchanged as the name.
                Matcher matcher = STRUCT_PATTERN.matcher(getId());
                if (matcher.matches()) {
                    name = matcher.group(1);
                } else {
                    name = getId();
                }
            }
        }
        return name;
    }

    @Override
    public String getLadderName() {
        return getName();
    }

    /**
     * Gets all StMember elements from the current
     * struct.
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
     * Simply checks if the current struct has the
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

    @Override
    public String getTypeName() {
        return "Structure";
    }

    /**
     * Simply grabs the IecStruct of this
     * struct.
     *
     * @return The wrapped IecStruct.
     */
    @Override
    public IecStruct getIecStruct() {
        return iecStruct;
    }
}
