/*
 * Something of a resource that a Clean removes, such as a build output.
 */
package net.pelmevia.wps.wpsprojectapi;

public interface CleanProvider {

    boolean canClean();

    void clean();

}
