/*
 * Something the ST statements call: its positional arguments (the result left out), the arguments
 * in the order of its intermediate-code template (the result included), its result, the members
 * that carry the power flow in and out, its effect on the stack and the template itself (a
 * MessageFormat text whose {n} are the arguments by pin; a function block's instance comes first).
 */
package net.pelmevia.wps.stfilesupport.compiler.function;

import java.util.List;

import net.pelmevia.wps.stfilesupport.parser.data.DataType;

public abstract class StFunction implements StResource {

    public abstract List<StArgument> getArguments();

    /**
     * @param name the upper-case name of an argument or of a connection
     */
    public abstract StArgument getArgumentOrConnect(String name);

    public abstract List<StArgument> getIcodeArguments();

    /**
     * @return the result argument, null for a function without result
     */
    public abstract StArgument getResult();

    public abstract DataType getResultType();

    public abstract StMember getWirein();

    public abstract StMember getWireout();

    public abstract int getIncreaseStack();

    public abstract int getDecreaseStack();

    public abstract String getIntermediateCode();
}
