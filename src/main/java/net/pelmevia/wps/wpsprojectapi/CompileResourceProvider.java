/*
 * The compiler of a resource, declared for its device in the catalogue.
 */
package net.pelmevia.wps.wpsprojectapi;

public interface CompileResourceProvider {

    /** Builds the whole resource. */
    void buildAll();

}
