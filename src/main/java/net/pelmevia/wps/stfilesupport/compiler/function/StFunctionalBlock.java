/*
 * A function of the device's palette, read from the properties of its ladder item: "id", "icode"
 * (the ladder template, "CAL MUL(Value1,Value2,Result)", whose argument names ST fills by pin
 * order), "stname" (the name ST calls it by, the id when absent), and per argument
 * "arg<n>" with the tokens pin, name, mode (IN, OUT, INOUT), type (comma-separated types),
 * vartypes and littypes (the types it takes from a variable or as a constant; both default to
 * type), array (min-max length) and enum (label=value pairs, comma-separated). "stresult" names the
 * result (pinref: the arg entry, typedefault: its type; an entry that is no argument, such as the
 * power flow a compare block leaves, is stored by the compiler after the call); "connecttab" marks the item as callable
 * from ST and may give wirein and wireout (the names of the arguments that carry the power flow),
 * increase and decrease (its stack effect). Everything is read once, on first use.
 */
package net.pelmevia.wps.stfilesupport.compiler.function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

import net.pelmevia.wps.ladderpaletteitemapi.api.LadderItemData;
import net.pelmevia.wps.stfilesupport.parser.data.DataType;

public class StFunctionalBlock extends StFunction {

    protected final LadderItemData ladderItemData;

    protected List<StArgument> argumentList;

    protected Map<String, StArgument> argumentMap;

    protected StMember wirein;

    protected StMember wireout;

    private StArgument result;

    private int increaseStack;

    private int decreaseStack;

    StFunctionalBlock(LadderItemData ladderItemData) {
        this.ladderItemData = ladderItemData;
    }

    protected synchronized void fieldsInit() {
        if (argumentList != null) {
            return;
        }
        Properties props = ladderItemData.getProps();
        Integer resultPin = FuncUtils.getLadderitemResultPin(ladderItemData);
        List<StArgument> arguments = new ArrayList<>();
        Map<String, StArgument> map = new HashMap<>();
        for (int i = 0; props.getProperty("arg" + i) != null; i++) {
            Map<String, String> arg = FuncUtils.getLadderitemProps(props.getProperty("arg" + i));
            int pin = Integer.parseInt(arg.getOrDefault("pin", Integer.toString(i)));
            String mode = arg.getOrDefault("mode", "IN");
            String type = arg.getOrDefault("type", "");
            String[] array = arg.getOrDefault("array", "0-0").split("-");
            List<String[]> enumerations = null;
            if (arg.containsKey("enum")) {
                enumerations = new ArrayList<>();
                for (String pair : arg.get("enum").split(",")) {
                    enumerations.add(pair.split("=", 2));
                }
            }
            StArgument argument = new StArgument(pin,
                    arg.getOrDefault("name", "arg" + i),
                    mode.matches("^(IN|INOUT)$"),
                    mode.matches("^(OUT|INOUT)$"),
                    Integer.parseInt(array[0]),
                    Integer.parseInt(array[1]),
                    enumerations,
                    arg.getOrDefault("vartypes", type),
                    arg.getOrDefault("littypes", type));
            arguments.add(argument);
            map.put(argument.getName().toUpperCase(), argument);
            if (resultPin != null && resultPin == pin) {
                result = argument;
            }
        }
        if (resultPin != null && result == null) {
            String pinref = FuncUtils.getLadderitemProps(props.getProperty("stresult")).get("pinref");
            Map<String, String> entry = FuncUtils.getLadderitemProps(props.getProperty(pinref));
            String type = entry.getOrDefault("type", "");
            result = new StArgument(resultPin, entry.getOrDefault("name", pinref), false, true, 0, 0, null, type, type);
        }
        Map<String, String> connect = FuncUtils.getLadderitemProps(props.getProperty("connecttab"));
        increaseStack = Integer.parseInt(connect.getOrDefault("increase", "0"));
        decreaseStack = Integer.parseInt(connect.getOrDefault("decrease", "0"));
        wirein = connectMember(map.get(connect.getOrDefault("wirein", "").toUpperCase()));
        wireout = connectMember(map.get(connect.getOrDefault("wireout", "").toUpperCase()));
        argumentMap = map;
        argumentList = Collections.unmodifiableList(arguments);
    }

    private static StMember connectMember(StArgument argument) {
        if (argument == null) {
            return null;
        }
        DataType type = argument.getTypes().isEmpty() ? DataType.BOOL : argument.getTypes().iterator().next();
        return new StMember(argument.getPin(), argument.getName(), argument.getName(), "0", type);
    }

    @Override
    public String getId() {
        return ladderItemData.getId();
    }

    @Override
    public String getKey() {
        return getName().toUpperCase();
    }

    @Override
    public String getName() {
        return ladderItemData.getProps().getProperty("stname", getId());
    }

    @Override
    public String getLadderName() {
        return ladderItemData.getDisplayName();
    }

    @Override
    public List<StArgument> getArguments() {
        fieldsInit();
        List<StArgument> arguments = new ArrayList<>(argumentList);
        arguments.remove(result);
        return arguments;
    }

    @Override
    public StArgument getArgumentOrConnect(String name) {
        fieldsInit();
        return argumentMap.get(name.toUpperCase());
    }

    @Override
    public List<StArgument> getIcodeArguments() {
        fieldsInit();
        return argumentList;
    }

    @Override
    public StArgument getResult() {
        fieldsInit();
        return result;
    }

    @Override
    public DataType getResultType() {
        return FuncUtils.getLadderitemResultType(ladderItemData);
    }

    @Override
    public StMember getWirein() {
        fieldsInit();
        return wirein;
    }

    @Override
    public StMember getWireout() {
        fieldsInit();
        return wireout;
    }

    @Override
    public int getIncreaseStack() {
        fieldsInit();
        return increaseStack;
    }

    @Override
    public int getDecreaseStack() {
        fieldsInit();
        return decreaseStack;
    }

    /**
     * The ladder template with its argument names replaced by {n}, the place of the argument in
     * pin order (after the instance of a function block), as the compiler fills it.
     */
    @Override
    public String getIntermediateCode() {
        fieldsInit();
        String template = ladderItemData.getIntermediateCode();
        int open = template.indexOf('(');
        if (open < 0) {
            return template;
        }
        List<StArgument> byPin = new ArrayList<>(argumentList);
        byPin.sort((a, b) -> a.getPin() - b.getPin());
        int offset = this instanceof StStruct ? 1 : 0;
        String arguments = template.substring(open);
        for (int i = 0; i < byPin.size(); i++) {
            arguments = arguments.replaceAll("\\b" + Pattern.quote(byPin.get(i).getName()) + "\\b", "{" + (i + offset) + "}");
        }
        return template.substring(0, open) + arguments;
    }
}
