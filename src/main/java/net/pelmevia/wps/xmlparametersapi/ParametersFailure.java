/*
 * The failure texts of a resource's device, declared in the device catalogue's Lookup folder: the
 * failures of the device's parameter definitions (AbstractParametersData of the same resource).
 */
package net.pelmevia.wps.xmlparametersapi;

import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter.ParamFailure;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter.ParamFailures;

import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

// declared for every device and version of the catalogue
@ServiceProviders({
    // The same device and version paths as ParametersData, one instance of this class registered
    // in each Lookup folder.
    @ServiceProvider(service = ResourceLookup.class, path = "Device/ADW300/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/ADW300HB/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/CFW09/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/CFW100/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/CFW11_RB/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/CFW300/Application/4.20/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/CFW320CETH/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/CFW700/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/CFW701/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/CFW900/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/CTW04/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/CVW500/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/DWE/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/ECMI/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/ETPM/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/FAW700/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/HSW100/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/LDW900/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/MVW3000/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC1101/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC200/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/1.50/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/1.70/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/2.10/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/2.30/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/2.40/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/4.10/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/4.20/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/4.30/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PSRW/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/RTDW/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/RWE/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/SCA-06/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/SRW01ETH/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/SSW7000/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/SSW900/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/THW/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/UMDW/Application/1.00/Lookup")
})
public final class ParametersFailure extends AbstractParametersFailure implements ResourceLookup {

    // Set by setResource; getParamFailure reads the definitions through it, so it must be set
    // before the first getParamFailure call.
    private Resource resource;

    @Override
    public ResourceLookup createResourceLookup() {
        // A new instance for the same resource; it keeps no state of its own beyond the resource,
        // so the copy answers exactly as this one does.
        ParametersFailure failure = new ParametersFailure();
        failure.setResource(resource);
        return failure;
    }

    @Override
    public void setResource(Resource resource) {
        this.resource = resource;
    }

    /**
     * @param code the failure's number, alone or after its type letter: "21" and "F21" both name
     * failure 21
     */
    @Override
    public ParamFailure getParamFailure(String code) {
        // The failures come from the AbstractParametersData in the resource's lookup, whose
        // getParameters parses the file once and then reuses it; the list is null when the
        // definitions carry no failures, and then no code matches.
        ParamFailures failures = resource.getLookup().lookup(AbstractParametersData.class).getParameters().getParamFailures();
        if (failures == null) {
            return null;
        }
        // Drops one leading character only when it is not a digit: "F21" becomes "21" and "21"
        // stays "21"; the empty string is checked first, so charAt(0) never runs on it, and it
        // stays empty.
        String number = code.isEmpty() || Character.isDigit(code.charAt(0)) ? code : code.substring(1);
        for (ParamFailure failure : failures.getParamFailure()) {
            // Tried on each failure in file order, and the first hit wins: the code as given, the
            // code without its letter, or both being all digits with equal integer values.
            // Example: "F021" gives number "021", and failure id "21" fails the first two tests
            // but matches the third, 21 == 21. Integer.parseInt throws NumberFormatException for
            // an all-digit string beyond the int range, such as "99999999999".
            if (failure.getFailureId().equals(code) || failure.getFailureId().equals(number)
                    || (number.matches("\\d+") && failure.getFailureId().matches("\\d+") && Integer.parseInt(failure.getFailureId()) == Integer.parseInt(number))) {
                return failure;
            }
        }
        // Reached when no failure matches, for example "F99" when no failure id has the value 99.
        return null;
    }
}
