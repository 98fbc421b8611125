/*
 * Declares the PSRW compiler as an AbstractCompiler that is also a ResourceLookup, and lists the
 * task names it knows in the TASKS enum.
 */
package net.pelmevia.wps.wpsresourceprojectpsrwextension;

import net.pelmevia.wps.wpscompiler.AbstractCompiler;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;

public class Compiler_PSRW extends AbstractCompiler implements ResourceLookup {
    
    /**
     * The constants are SYS, T_100US, EINT1 and EINT3, in that order, so their ordinal values run
     * from 0 to 3.
     */
    public static enum TASKS { SYS, T_100US, EINT1, EINT3};
    
    @Override
    protected void build () {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public ResourceLookup createResourceLookup() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setResource (Resource resource) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void buildCloudService() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
}
