/*
 * A service that a device declares in its catalogue Lookup folder. The resource binds the
 * catalogue's prototype to itself and asks it for the instance that goes into its lookup.
 */
package net.pelmevia.wps.wpsprojectapi;

public interface ResourceLookup {

    /**
     * Creates the instance for the resource set by {@link #setResource(Resource)}.
     *
     * @return the instance put into the resource's lookup
     */
    ResourceLookup createResourceLookup();

    void setResource(Resource resource);

}
