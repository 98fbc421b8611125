/*
 * Describes a POU by whether it is a user function block and by the name of its data object.
 */
package net.pelmevia.wps.wpsprojectapi;

public interface POUProvider {

    /**
     * Checks whether the POU is a user function block.
     *
     * @return {@code true} if it represents a user function block.
     */
    public boolean isUserFunctionBlock();

    /**
     * Gets the name of the dataObject.
     *
     * @return the name of the dataObject.
     */
    public String getDataObjectName();
}
