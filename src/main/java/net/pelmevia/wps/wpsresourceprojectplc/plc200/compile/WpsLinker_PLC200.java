/*
 * Links a compiled PLC200 resource into its output files in the resource work folder. link()
 * creates the task linker, then the variables linker (which receives the task linker), links the
 * tasks, writes info.bin and ladder.bin, and finally links the variables with an MqttController
 * built from the resource properties folder. ladder.bin is assembled from files already in the
 * work folder, the arguments file, POU code, call table, task configurations and task POU calls,
 * plus the "const.lc" stream held by the variables compiler. The POU code and call table are read
 * only after codeLinker.link has run.
 */
package net.pelmevia.wps.wpsresourceprojectplc.plc200.compile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.pelmevia.wps.wpscompiler.parts.PouInstanceList;
import net.pelmevia.wps.wpscompiler.struct.InfoStruct;
import net.pelmevia.wps.wpscompiler.struct.InfoStructR2;
import net.pelmevia.wps.wpscompiler.struct.InfoStructR3;
import net.pelmevia.wps.wpscompilerapi.analiser.CompilationAnaliser;
import net.pelmevia.wps.wpscompilerapi.analiser.WpsCompilerException;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceDevice;
import net.pelmevia.wps.wpsprojectapi.ResourceProperties;
import net.pelmevia.wps.wpsresourceprojectplc.plc200.compile.parts.WpsCompilerTasks_PLC200;
import net.pelmevia.wps.wpsresourceprojectplc.plc200.compile.parts.WpsCompilerVariables_PLC200;
import net.pelmevia.wps.wpsresourceprojectplc.plc200.compile.parts.WpsLinkerTasks_PLC200;
import net.pelmevia.wps.wpsresourceprojectplc.plc200.compile.parts.WpsLinkerVariables_PLC200;
import net.pelmevia.wps.wpsresourceprojectplc.plc200.compile.struct.LadderCodeStruct_PLC200;
import net.pelmevia.wps.wpsresourceprojectplc.plc300.Compiler_PLC300;
import net.pelmevia.wps.wpsresourceprojectplc.plc300.compile.parts.WpsLinkerCode;
import net.pelmevia.wps.wpsresourceprojectplc.plc300.compile.parts.WpsLinkerLogEvents;
import net.pelmevia.wps.wpsresourceprojectplc.plc300.compile.struct.LadderCodeStructR5;
import net.pelmevia.wps.wpsresourceprojectplc.plc300.compile.struct.PouCallStruct;
import net.pelmevia.wps.wpsresourceprojectplc.plc300.compile.struct.PouCallStructR6;
import net.pelmevia.wps.wpsresourceprojectplc.plc300.mqtt.controller.MqttController;
import net.pelmevia.wps.wpsutilities.Log;
import net.pelmevia.wps.xmlmemoryareaapi.controller.AbstractControllerMemoryArea;
import net.pelmevia.wps.xmltaskapi.controller.AbstractTaskController;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;

public class WpsLinker_PLC200
{
    private final Resource resource;
    private final WpsCompilerVariables_PLC200 varCompiler;
    private final WpsCompilerTasks_PLC200 tasksCompiler;
    private final PouInstanceList pouInstanceList;
    private WpsLinkerTasks_PLC200 tasksLinker;
    private WpsLinkerLogEvents logEventsLinker;
    private WpsLinkerVariables_PLC200 variablesLinker;
    private WpsLinkerCode codeLinker;
    /**
     * Task controllers grouped by task class; each list's size becomes the task count written into
     * ladder.bin.
     */
    private final Map<Compiler_PLC300.TASKS, List<AbstractTaskController>> tasks;
    /**
     * Per-memory-area entries; only the VOLATILE entry's value is read, as the volatile size
     * handed to the variables linker.
     */
    private final EnumMap<AbstractControllerMemoryArea.AREAS, Map.Entry<Integer, Integer>> areasMap;
    /**
     * Set once per info generation, so the date and time strings come from the same instant and
     * cannot fall on either side of a second boundary.
     */
    private Date dateCompiled;
    
    /**
     * Arquivo binário com os dados do programa e das tarefas do recurso.
     */
    final public static String LADDER_FILE_NAME = "ladder.bin";
    /**
     * Arquivo com as informações do recurso (nome, data, hora e autor).
     */
    final public static String INFO_FILE_NAME = "info.bin";

    /**
     * Only stores references; nothing is linked or written until link() is called.
     */
    public WpsLinker_PLC200(Resource project, WpsCompilerVariables_PLC200 varCompiler, Map<Compiler_PLC300.TASKS, List<AbstractTaskController>> tasks, WpsCompilerTasks_PLC200 tasksCompiler, PouInstanceList pouInstanceList, EnumMap<AbstractControllerMemoryArea.AREAS, Map.Entry<Integer, Integer>> areasMap)
    {
        this.resource = project;
        this.varCompiler = varCompiler;
        this.tasks = tasks;
        this.tasksCompiler = tasksCompiler;
        this.pouInstanceList = pouInstanceList;
        this.areasMap = areasMap;
    }

    public void link() throws WpsCompilerException
    {
        tasksLinker = new WpsLinkerTasks_PLC200(this.resource, this.tasks, this.tasksCompiler);
        
        // The map must contain VOLATILE, otherwise get returns null and this line throws before
        // any file is written.
        int volatileSize = (int) areasMap.get(AbstractControllerMemoryArea.AREAS.VOLATILE).getValue();
        
        // The variables linker gets tasksLinker before tasksLinker.link() runs, so it holds the
        // same instance that is linked next.
        variablesLinker = new WpsLinkerVariables_PLC200(tasksLinker, resource.getResourceWorkFolder(), (ResourceDevice) resource.getLookup().lookup(ResourceDevice.class), pouInstanceList, varCompiler, volatileSize);
        tasksLinker.link();
               
        // Assumes a ResourceDevice is registered in the lookup; a null device would fail in
        // generateResource when its version format is read.
        ResourceDevice resourceDevice = (ResourceDevice) resource.getLookup().lookup(ResourceDevice.class);
        generateResource(resourceDevice);
        // Variables are linked last, after both info.bin and ladder.bin have been written.
        variablesLinker.link(new MqttController(resource.getResourcePropertiesFolder()));
    }

    /**
     * Gera os arquivos de informação e de código do recurso.
     */
    private void generateResource(ResourceDevice resourceDevice)
    {
        Log.putString(NbBundle.getMessage(CompilationAnaliser.class, "DIC_STEP_BUILD_RESOURCE"));
        // Writes info.bin with an R3 info structure built from a fixed header constant.
        generateInfoStruct(new InfoStructR3(0x46493250));
        
        // The PLC200 ladder struct is shaped by the device's version number format, and
        // PouCallStructR6 sets the call record layout used by the code linker.
        generateResourceCodeStruct(resourceDevice, new LadderCodeStruct_PLC200(resourceDevice.getVersionNumberFormat()), new PouCallStructR6());
    }

    private void generateInfoStruct(InfoStruct infoStruct)
    {
        // The unique id is filled only for InfoStructR2 instances, including subclasses.
        if(infoStruct instanceof InfoStructR2)
        {
            String uniqueId = ((ResourceProperties)resource.getLookup().lookup(ResourceProperties.class)).getUniqueId();
            // A missing or empty id is replaced by a random UUID and stored back in the resource
            // properties, so later builds find it and reuse it.
            if(uniqueId == null || uniqueId.isEmpty())
            {
                uniqueId = UUID.randomUUID().toString();
                ((ResourceProperties)resource.getLookup().lookup(ResourceProperties.class)).setUniqueId(uniqueId);
            }

            ((InfoStructR2)infoStruct).setUniqueId(uniqueId);
        }

        String name = resource.getNodeDelegate().getDisplayName();
        infoStruct.setName(name);
        dateCompiled = new Date();
        // The date is written as day/month/four-digit year and the time as 24-hour fields
        // separated by dots.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy");
        infoStruct.setDate(dateFormatter.format(dateCompiled));
        SimpleDateFormat timeFormatter = new SimpleDateFormat("HH.mm.ss");
        infoStruct.setTime(timeFormatter.format(dateCompiled));
        // A missing author property yields an empty string rather than null.
        infoStruct.setAuthor(resource.getProperties().getProperty("resource.author", ""));
    
        // The header size is set only after every field is filled, so it reflects the final
        // contents.
        infoStruct.getHeaderStruct().setSize(infoStruct.size());
                
        try
        {
            // FileUtil.createData creates info.bin if it is absent or returns the existing file,
            // whose contents are then overwritten.
            FileObject infoStructFileObject = FileUtil.createData(resource.getResourceWorkFolder(), INFO_FILE_NAME);
            try(OutputStream infoStructOutput = infoStructFileObject.getOutputStream()) 
            {
                infoStruct.writeObject(infoStructOutput);
            }
            // Logged only after the stream has closed without error.
            Log.Item.CREATED.putItem(infoStructFileObject.getNameExt());
        }
        catch(IOException ex)
        {
            // I/O failures are printed and rethrown, so link() stops before building the code
            // struct and linking the variables.
            Exceptions.printStackTrace(ex);
            throw new UncheckedIOException(ex);
        }
    }

    private void generateResourceCodeStruct(ResourceDevice resourceDevice, LadderCodeStructR5 ladderCodeStruct, PouCallStruct pouCall)
    {
        try
        {
            codeLinker = new WpsLinkerCode(resource.getResourceWorkFolder(), resourceDevice);
            
            FileObject pouArgTableFile = resource.getResourceWorkFolder().getFileObject("pouArgTable.arg");
            byte[] pouArgBytes;
            // A resource without pouArgTable.arg gets an empty table, and a length of 0 is passed
            // to the code linker.
            if(pouArgTableFile == null)
            {
                pouArgBytes = new byte[0];
            }
            else
            {
                pouArgBytes = pouArgTableFile.asBytes();
            }
            ladderCodeStruct.setPouArgTable(pouArgBytes);
            // The code linker receives the call table, the POU offset read after the argument
            // table was set, and that table's byte length.
            codeLinker.link(pouInstanceList.listToCallTable(), ladderCodeStruct.getPousOffset(), pouArgBytes.length, pouCall);
            
            FileObject pousFile = resource.getResourceWorkFolder().getFileObject("pous.lps");
            // From here on, each input file must exist; a null FileObject throws a
            // NullPointerException, which the IOException handler does not catch.
            ladderCodeStruct.setPous(pousFile.asBytes());

            FileObject pouCallTableFile = resource.getResourceWorkFolder().getFileObject("pouCallTable.bin");
            ladderCodeStruct.setPouCallTable(pouCallTableFile.asBytes());
            
            FileObject task0File = resource.getResourceWorkFolder().getFileObject("tasks_sys.taskconfigs");
            ladderCodeStruct.setSysTaskConfig(task0File.asBytes());
            // Task counts are narrowed to a byte, so a count of 200 would be stored as -56.
            ladderCodeStruct.setNumSysTask((byte) tasks.get(Compiler_PLC300.TASKS.SYS).size());
            
            FileObject task1File = resource.getResourceWorkFolder().getFileObject("tasks_100us.taskconfigs");
            ladderCodeStruct.setT100usTaskConfig(task1File.asBytes());
            ladderCodeStruct.setNumT100usTask((byte) tasks.get(Compiler_PLC300.TASKS.T_100US).size());
            
            FileObject task2File = resource.getResourceWorkFolder().getFileObject("tasks_eint1.taskconfigs");
            ladderCodeStruct.setEint1TaskConfig(task2File.asBytes());
            ladderCodeStruct.setNumEint1Task((byte) tasks.get(Compiler_PLC300.TASKS.EINT1).size());
            
            FileObject task3File = resource.getResourceWorkFolder().getFileObject("tasks_eint2.taskconfigs");
            ladderCodeStruct.setEint3TaskConfig(task3File.asBytes());
            ladderCodeStruct.setNumEint3Task((byte) tasks.get(Compiler_PLC300.TASKS.EINT3).size());
            
            FileObject tasksPouCallsFile = resource.getResourceWorkFolder().getFileObject("tasks.tpcs");
            ladderCodeStruct.setTaskPouCalls(tasksPouCallsFile.asBytes());

            // Always true for the struct passed by generateResource; other R5 structs skip the
            // constants section.
            if(ladderCodeStruct instanceof LadderCodeStruct_PLC200)
            {
                // An absent "const.lc" entry produces an empty constants section instead of a
                // failure.
                ByteArrayOutputStream constantsFile = (ByteArrayOutputStream) varCompiler.getMapVars().get("const.lc");
                if(constantsFile != null)
                {
                    ((LadderCodeStruct_PLC200)ladderCodeStruct).setConstVariables(constantsFile.toByteArray());
                }
                else
                {
                    ((LadderCodeStruct_PLC200)ladderCodeStruct).setConstVariables(new byte[0]);
                }
            }
    
            // Overwrites any existing ladder.bin with the fully assembled struct.
            FileObject outputFileObject = FileUtil.createData(resource.getResourceWorkFolder(), LADDER_FILE_NAME);
            try(OutputStream output = outputFileObject.getOutputStream()) 
            {
                ladderCodeStruct.writeObject(output);
            }
            Log.Item.CREATED.putItem(outputFileObject.getNameExt());
        }
        catch(IOException ex)
        {
            Exceptions.printStackTrace(ex);
            throw new UncheckedIOException(ex);
        }                
    }
}
