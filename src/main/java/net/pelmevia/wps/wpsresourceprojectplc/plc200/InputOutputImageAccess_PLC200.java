/*
 * Reuses the PLC300 input/output image access unchanged for this controller, adding only a private
 * InputOutputImageAccessStruct created with each instance.
 */
package net.pelmevia.wps.wpsresourceprojectplc.plc200;

import net.pelmevia.wps.wpsprojectapi.InputOutputImageAccess;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;
import net.pelmevia.wps.wpsresourceprojectplc.plc300.InputOutputImageAccess_PLC300;
import net.pelmevia.wps.wpsresourceprojectssw900extension.compile.struct.force.InputOutputImageAccessStruct;

public class InputOutputImageAccess_PLC200 extends InputOutputImageAccess_PLC300 implements InputOutputImageAccess, ResourceLookup {

    private final InputOutputImageAccessStruct image = new InputOutputImageAccessStruct();

}
