/*
 * The parameter definitions of a resource's device, declared in the device catalogue's Lookup
 * folder: the catalogue's "parameter" file of the resource's device and version, read once.
 */
package net.pelmevia.wps.xmlparametersapi;

import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceDevice;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter.ParamParameters;

import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

// declared for every device and version of the catalogue
@ServiceProviders({
    // Each annotation registers one instance of this class in the Lookup folder of one listed
    // device and version, so a device or version not listed gets no ParametersData from here;
    // ParametersFailure.getParamFailure reads its failures through the AbstractParametersData it
    // finds in the same resource's lookup, which this class is.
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
public final class ParametersData extends AbstractParametersData implements ResourceLookup {

    // The resource whose device's parameter file is read: setResource sets it, and getParameters
    // dereferences it, so it must be set before the first getParameters call.
    private Resource resource;

    // Cache of the parsed definitions: null until the first getParameters call, then kept for the
    // life of this instance, so a later change to the file is not seen through it.
    private ParamParameters parameters;

    @Override
    public ResourceLookup createResourceLookup() {
        // A new instance bound to the same resource rather than this one, so the copy starts with
        // an empty cache and parses the file again on its first getParameters call.
        ParametersData data = new ParametersData();
        data.setResource(resource);
        return data;
    }

    @Override
    public void setResource(Resource resource) {
        // The cache is not cleared here, so once getParameters has run, setting another resource
        // still leaves the first resource's definitions in place.
        this.resource = resource;
    }

    @Override
    public synchronized ParamParameters getParameters() {
        if (parameters == null) {
            // The resource's lookup gives its ResourceDevice, whose parameter file goes to
            // ParametersDataUtils.getParameters; a null file or a read or parse failure gives an
            // empty ParamParameters, which is cached like any other result, so the read is not
            // tried again on later calls.
            parameters = ParametersDataUtils.getParameters(resource.getLookup().lookup(ResourceDevice.class).getParameterFile());
        }
        return parameters;
    }
}
