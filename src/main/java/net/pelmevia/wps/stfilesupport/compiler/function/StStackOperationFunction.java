/*
 * A BOOL operation done on the stack by a fixed instruction sequence instead of a palette block:
 * OR, XOR, XNOR, AND, COMP_EQ, COMPNE (arguments IN1, IN2) and NOT (argument IN). The template
 * leaves the result on the stack (stackPeak entries at most, one at the end), and the compiler
 * stores it with ST into the result.
 */
package net.pelmevia.wps.stfilesupport.compiler.function;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.pelmevia.wps.stfilesupport.parser.data.DataType;

public class StStackOperationFunction extends StFunction {

    private final String name;

    private final String template;

    private final int stackPeak;

    private final List<StArgument> arguments;

    private final StArgument result;

    public StStackOperationFunction(boolean binary, String name, String template, int stackPeak) {
        this.name = name;
        this.template = template;
        this.stackPeak = stackPeak;
        String bool = DataType.BOOL.name();
        if (binary) {
            arguments = Collections.unmodifiableList(Arrays.asList(
                    new StArgument(0, "IN1", true, false, 0, 0, null, bool, bool),
                    new StArgument(1, "IN2", true, false, 0, 0, null, bool, bool)));
        } else {
            arguments = Collections.singletonList(new StArgument(0, "IN", true, false, 0, 0, null, bool, bool));
        }
        result = new StArgument(arguments.size(), "OUT", false, true, 0, 0, null, bool, "");
    }

    @Override
    public String getId() {
        return name;
    }

    @Override
    public String getKey() {
        return name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getLadderName() {
        return name;
    }

    @Override
    public List<StArgument> getArguments() {
        return arguments;
    }

    @Override
    public StArgument getArgumentOrConnect(String argumentName) {
        return arguments.stream().filter(a -> a.getName().equalsIgnoreCase(argumentName)).findFirst().orElse(null);
    }

    @Override
    public List<StArgument> getIcodeArguments() {
        return arguments;
    }

    @Override
    public StArgument getResult() {
        return result;
    }

    @Override
    public DataType getResultType() {
        return DataType.BOOL;
    }

    @Override
    public StMember getWirein() {
        return null;
    }

    @Override
    public StMember getWireout() {
        return null;
    }

    @Override
    public int getIncreaseStack() {
        return stackPeak;
    }

    @Override
    public int getDecreaseStack() {
        return stackPeak - 1;
    }

    @Override
    public String getIntermediateCode() {
        return template;
    }
}
