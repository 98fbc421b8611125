/*
 * Compiles a PLC300 resource for this variant. It reuses the 210 ladder step and swaps in the _230
 * variables compiler along with R2-format source and varmap images. build() repeats the parent's
 * chain of steps and reaches the overrides below through the same calls, so the shared variables
 * compiler, PouInstanceList and used-variables map flow through the steps in the same order. The
 * R2 overrides differ only in their header id and in which file they pack, and both hand the
 * struct to an inherited overload.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension;

import java.util.List;
import java.util.Map;

import net.pelmevia.wps.ladderpaletteitemapi.LadderIecStructProvider;
import net.pelmevia.wps.ladderpaletteitemapi.LadderItemListProvider;
import net.pelmevia.wps.wpscompiler.intermediatecode.WpsCompilerIntermediateCode;
import net.pelmevia.wps.wpscompiler.parts.PouInstanceList;
import net.pelmevia.wps.wpscompiler.struct.SourceCodeStructR2;
import net.pelmevia.wps.wpscompiler.struct.VarmapStructR2;
import net.pelmevia.wps.wpscompilerapi.analiser.CompilationAnaliser;
import net.pelmevia.wps.wpscompilerapi.analiser.WpsCompilerException;
import net.pelmevia.wps.wpscompilerapi.struct.HeaderStructR2;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;
import net.pelmevia.wps.wpsprojectapi.ResourceProperties;
import net.pelmevia.wps.wpsprojectapi.project.utils.ConfigurationUtil;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts.WpsCompilerHeader;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts.WpsCompilerVariables_PLC300_230;
import net.pelmevia.wps.wpsutilities.Log;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;
import net.pelmevia.wps.xmltaskapi.controller.AbstractTaskController;

import org.openide.filesystems.FileObject;
import org.openide.util.NbBundle;

/**
 * Extends the 210 variant, so buildLadder, the status handling and the firmware checks are
 * inherited unchanged.
 */
public class Compiler_PLC300_230 extends Compiler_PLC300_210 implements ResourceLookup {

    @Override
    public ResourceLookup createResourceLookup() {
        // Builds a fresh _230 compiler on the same resource, so the lookup yields this variant
        // instead of the parent's.
        Compiler_PLC300_230 compiler = new Compiler_PLC300_230();
        compiler.setResource(resource);
        return compiler;
    }

    @Override
    public void setResource(Resource resource) {
        this.resource = resource;
    }

    @Override
    public void build() {
        // Providers are read from the resource lookup; the list provider is later passed to the
        // code compiler built inside the inherited buildLadder.
        globalLaddeISProvider = resource.getLookup().lookup(LadderIecStructProvider.class);
        globalLadderItemListProvider = resource.getLookup().lookup(LadderItemListProvider.class);
        
        try {
            Log.putTitle(NbBundle.getMessage(CompilationAnaliser.class, "DIC_MSG_COMPILELADDER"));
            
            // calls save all
            saveAll();
            
            Map<TASKS, List<AbstractTaskController>> tasks = prepareTasks();
            
            final WpsCompilerHeader headerCompiler = new WpsCompilerHeader(resource);
            headerCompiler.update();
            
            buildIntermediateCode();
            
            PouInstanceList pouInstanceList = new PouInstanceList();
            // This dispatches to the _230 override, which is why the local variable can be typed
            // as WpsCompilerVariables_PLC300_230.
            WpsCompilerVariables_PLC300_230 variablesCompiler = buildVariables(pouInstanceList);
            
            // Update POUs called by task
            updatePousCalledByTask(tasks, pouInstanceList);
            
            Map<VARIABLE, Map.Entry<String, FileObject>> remainingVars = variablesCompiler.getUsedVars();
            
            variablesCompiler.generateVx();
            
            // The inherited ladder step receives the _230 variables compiler together with the
            // shared POU list and used-variables map.
            buildLadder(headerCompiler, variablesCompiler, tasks, pouInstanceList, remainingVars);
            
            buildCommunication(variablesCompiler, pouInstanceList);
            
            // CANopen
            buildCANopen();
            
            buildSetup();
            
            buildScreen(headerCompiler, variablesCompiler, remainingVars);
            
            // buildSource and buildVarmap dispatch to the R2 overrides in this class.
            buildSource();
            
            buildVarmap();
            
            properties.setKey(ResourceProperties.KEY.CAMPROFILE, ResourceProperties.STATUS.COMPILE);
            properties.setKey(ResourceProperties.KEY.USER_PARAMETER, ResourceProperties.STATUS.COMPILE);
            properties.setKey(ResourceProperties.KEY.AXES, ResourceProperties.STATUS.COMPILE);
            properties.setKey(ResourceProperties.KEY.CLOUD_SERVICES, ResourceProperties.STATUS.COMPILE);
            
            variablesCompiler.analyzeUsedVars(remainingVars);
            
            getAnaliser().append(variablesCompiler.getAnaliser());
            
            buildFileSystem(headerCompiler);            
            
        } catch (WpsCompilerException ex) {
            properties.setKey(ResourceProperties.KEY.LADDER, ResourceProperties.STATUS.EDIT);
            // Skips merging when the exception carries the compiler's own analiser, which would
            // otherwise double its counts.
            if (ex != null && ex.analiser != getAnaliser()) {
                getAnaliser().append(ex.analiser);
            }
        }

        Log.putResult(getAnaliser().getNumberOfErrors(), getAnaliser().getNumberOfWarnings());

        // Cleaning happens only when errors remain and DEBUG is off, so a debug build keeps its
        // partial output.
        if (getAnaliser().getNumberOfErrors() > 0 && !WpsCompilerIntermediateCode.DEBUG) {
            clean();
        }
    }
    
    /**
     * VOLATILE and RETAIN stay at EDIT unless buildVar completes with zero errors; if it throws,
     * they remain EDIT.
     */
    @Override
    protected WpsCompilerVariables_PLC300_230 buildVariables(PouInstanceList pouInstanceList) throws WpsCompilerException {
        // Set volatile variables and retain variables memory to EDIT by default
        properties.setKey(ResourceProperties.KEY.VOLATILE, ResourceProperties.STATUS.EDIT);
        properties.setKey(ResourceProperties.KEY.RETAIN, ResourceProperties.STATUS.EDIT);

        // Build all variables files
        WpsCompilerVariables_PLC300_230 variablesCompiler = new WpsCompilerVariables_PLC300_230(resource, ladderFiles, userFbFiles, stFiles, equipment, icodeCompiler, pouInstanceList);
        variablesCompiler.buildVar();

        // set volatile and retain to COMPILE
        if (variablesCompiler.getAnaliser().getNumberOfErrors() == 0) {
            properties.setKey(ResourceProperties.KEY.VOLATILE, ResourceProperties.STATUS.COMPILE);
            properties.setKey(ResourceProperties.KEY.RETAIN, ResourceProperties.STATUS.COMPILE);
        }

        return variablesCompiler;
    }
    
    @Override
    protected void buildSource() {
        HeaderStructR2 headerStruct = new HeaderStructR2();
        // The header gets a fixed id and revision 2; buildVarmap uses a different id with the same
        // revision.
        headerStruct.setId(0x46533350);
        headerStruct.setRevision((short) 2);
        
        SourceCodeStructR2 structR2 = new SourceCodeStructR2(headerStruct);
        
        // Source files are listed from the resource folder; an empty list becomes a zero-length
        // array.
        List<FileObject> files = ConfigurationUtil.listSourceCodeFiles(resource.getResourceFolder());
        structR2.setSourceCodeFiles(files.toArray(new FileObject[files.size()]));
                
        // Hands the filled struct to the inherited buildSource overload, which takes a struct.
        buildSource(structR2);
    }
    
    @Override
    protected void buildVarmap() {
        HeaderStructR2 headerStructR2 = new HeaderStructR2();
        headerStructR2.setId(0x4D563350);
        headerStructR2.setRevision((short) 2);
        
        VarmapStructR2 structR2 = new VarmapStructR2(headerStructR2);
        
        // The varmap file is read from the resource work folder, unlike the source files, which
        // are listed from the resource folder.
        FileObject varmapFile = resource.getResourceWorkFolder().getFileObject("varmap.xvm");
        structR2.setVarmapFile(varmapFile);
        
        // Passes the struct to the inherited buildVarmap overload, which mirrors buildSource
        // above.
        buildVarmap(structR2);
    }
}
