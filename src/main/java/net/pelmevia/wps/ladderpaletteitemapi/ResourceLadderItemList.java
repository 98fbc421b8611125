/*
 * The ladder items and composite data types of one resource, in its lookup. The blocks are those
 * of the palette of the resource's device and firmware version (its FunctionBlocks folder), each
 * with the CodeStruct of that version; the user function blocks are the .xfb files of the
 * resource, each a struct named USERFB_ plus its file name (upper case, no blanks) over its
 * variables; the structures are those of the resource's struct files.
 */
package net.pelmevia.wps.ladderpaletteitemapi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.pelmevia.wps.ladderpaletteitemapi.structs.IecStruct;
import net.pelmevia.wps.ladderpaletteitemapi.structs.IecStructUtils;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceDevice;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;
import net.pelmevia.wps.wpsprojectapi.project.utils.ConfigurationUtil;
import net.pelmevia.wps.xmleqmtapi.controller.EqmtInfo;
import net.pelmevia.wps.xmlladderapi.xmlclasses.STRUCT;
import net.pelmevia.wps.xmltagsandvariablesapi.LocalVariables;
import net.pelmevia.wps.xmltagsandvariablesapi.StructListProvider;

import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.util.Exceptions;
import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

/**
 * Resolves, for one project resource, which palette block file answers a ladder item id and which
 * struct a composite type name stands for. The registered instance acts as a factory:
 * createResourceLookup hands each resource its own copy, bound through setResource, and every
 * lookup method then reads that resource's lookup and folder. Block search walks the device
 * palette in the order PROGRAM, USERFB, INTERNAL and takes the first file name that matches. Type
 * resolution tries user function block files for USERFB_ names, and otherwise the resource's
 * struct files and then the palette blocks. Each struct built here receives this object as its
 * provider, so nested member types resolve through the same getInstanceIecStruct.
 */
@ServiceProviders({
    // The same class is registered under each firmware version's lookup path, so every version of
    // the application gets one factory instance.
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/1.50/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/1.70/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/2.10/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/2.30/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/2.40/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/4.10/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/4.20/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/4.30/Lookup")
})
public class ResourceLadderItemList implements ResourceLookup, LadderItemListProvider, LadderIecStructProvider {

    /**
     * Folder of a resource that holds its user function blocks.
     */
    public static final String USERFB_FOLDER = "userfunctionblock";

    // Stays null until setResource is called, and every lookup method dereferences it, so binding
    // must come first.
    private Resource resource;

    @Override
    public ResourceLookup createResourceLookup() {
        // A new instance per call keeps each resource's binding apart; it copies whatever resource
        // this instance holds.
        ResourceLadderItemList list = new ResourceLadderItemList();
        list.setResource(resource);
        return list;
    }

    @Override
    public void setResource(Resource resource) {
        this.resource = resource;
    }

    @Override
    public DataObject getCompatibleFunctionBlock(String id) {
        ResourceDevice device = resource.getLookup().lookup(ResourceDevice.class);
        // A resource without a device, or a null id, finds no block.
        if (device == null || id == null) {
            return null;
        }
        // This order decides the winner when several palettes hold a file of the same name: a
        // PROGRAM block hides USERFB and INTERNAL ones.
        for (EqmtInfo.ActivePoe poe : new EqmtInfo.ActivePoe[]{EqmtInfo.ActivePoe.PROGRAM, EqmtInfo.ActivePoe.USERFB, EqmtInfo.ActivePoe.INTERNAL}) {
            for (FileObject file : device.paletteData(poe)) {
                // getName drops the extension, so the id "TON" matches TON.ladderitem.
                if (file.getName().equals(id)) {
                    try {
                        // The first match is returned; if find fails, the error is logged and the
                        // scan goes on to later files.
                        return DataObject.find(file);
                    } catch (DataObjectNotFoundException ex) {
                        Exceptions.printStackTrace(ex);
                    }
                }
            }
        }
        return null;
    }

    @Override
    public Collection<IecStructData> getUserFbIecStructDataList() {
        List<IecStructData> list = new ArrayList<>();
        // With no user function block folder the list is empty.
        FileObject folder = resource.getResourceFolder().getFileObject(USERFB_FOLDER);
        if (folder != null) {
            for (FileObject file : ConfigurationUtil.getFilesByExtension(folder, ".xfb")) {
                // Files whose variables can't be read are left out instead of failing the whole
                // list.
                IecStruct struct = userFbStruct(file);
                if (struct != null) {
                    list.add(new IecStructData(struct));
                }
            }
        }
        return list;
    }

    /**
     * The struct of the user function block of the file, null when its variables can't be read.
     */
    public IecStruct userFbStruct(FileObject file) {
        try {
            LocalVariables variables = DataObject.find(file).getNodeDelegate().getLookup().lookup(LocalVariables.class);
            if (variables == null) {
                return null;
            }
            // Passing this lets the struct look up the types of its own members through
            // getInstanceIecStruct.
            return new IecStruct(userFbName(file), variables.getVARIABLE(), this);
        } catch (DataObjectNotFoundException ex) {
            Exceptions.printStackTrace(ex);
            return null;
        }
    }

    /**
     * Type name of the user function block of the file: "My Block.xfb" is USERFB_MYBLOCK.
     */
    public static String userFbName(FileObject file) {
        return IecStructUtils.USERFB_PREFIX + file.getName().toUpperCase().replaceAll("\\s+", "");
    }

    @Override
    public IecStruct getInstanceIecStruct(String datatype) {
        if (datatype == null) {
            return null;
        }
        // A prefixed name is searched only among .xfb files; if none matches, null is returned
        // without trying structures or palette blocks.
        if (datatype.startsWith(IecStructUtils.USERFB_PREFIX)) {
            FileObject folder = resource.getResourceFolder().getFileObject(USERFB_FOLDER);
            if (folder != null) {
                for (FileObject file : ConfigurationUtil.getFilesByExtension(folder, ".xfb")) {
                    // The name is rebuilt for each file, so two files differing only in case or
                    // whitespace give the same type name, and the first one listed wins.
                    if (userFbName(file).equals(datatype)) {
                        return userFbStruct(file);
                    }
                }
            }
            return null;
        }
        // Structure files are tried before palette blocks, so a structure with a block's type name
        // hides that block.
        StructListProvider structs = resource.getLookup().lookup(StructListProvider.class);
        if (structs != null) {
            for (DataObject structFile : structs.getStructList()) {
                STRUCT struct = structFile.getLookup().lookup(STRUCT.class);
                if (struct != null && datatype.equals(struct.getDatatype())) {
                    // A new IecStruct is built on every call; callers get no shared instance.
                    return new IecStruct(datatype, struct.getVARIABLE(), this);
                }
            }
        }
        ResourceDevice device = resource.getLookup().lookup(ResourceDevice.class);
        if (device != null) {
            for (EqmtInfo.ActivePoe poe : new EqmtInfo.ActivePoe[]{EqmtInfo.ActivePoe.PROGRAM, EqmtInfo.ActivePoe.USERFB, EqmtInfo.ActivePoe.INTERNAL}) {
                for (FileObject file : device.paletteData(poe)) {
                    try {
                        // Only palette files whose DataObject lookup holds an IecStruct can match;
                        // the others are skipped.
                        IecStruct struct = DataObject.find(file).getLookup().lookup(IecStruct.class);
                        if (struct != null && datatype.equals(struct.getName())) {
                            return struct;
                        }
                    } catch (DataObjectNotFoundException ex) {
                        Exceptions.printStackTrace(ex);
                    }
                }
            }
        }
        return null;
    }
}
