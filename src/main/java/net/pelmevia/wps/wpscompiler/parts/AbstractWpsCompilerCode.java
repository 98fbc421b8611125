/*
 * Provides shared helpers for turning intermediate ladder source into a flat list of instruction
 * atoms, and for matching atoms to function block data objects. It also resolves function block
 * firmware addresses and discards variables once they are used. Addresses come from the device's
 * firmware index map, which is fetched on the first lookup and reused afterwards.
 */
package net.pelmevia.wps.wpscompiler.parts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import net.pelmevia.wps.ladderpaletteitemapi.LadderItemListProvider;
import net.pelmevia.wps.ladderpaletteitemapi.api.LadderItemData;
import net.pelmevia.wps.wpsprojectapi.ResourceDevice;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;

import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.util.Exceptions;

public class AbstractWpsCompilerCode
{
    protected static final String MARK_FBNULL = "FB_UNCONVERTED";
    /**
     * Inserted before every rung header so that rung boundaries survive tokenizing as their own
     * atom, even though the header comment itself is stripped.
     */
    protected static final String MARK_NEWRUNG = "__RUNG__";

    private final String FIND_STARTRUNG = "(*** BEGIN RUNG";

    protected final LadderItemListProvider globalLadderItemListProvider;
    private final ResourceDevice equipment;

    private Map<String, Integer> firmMap;

    public AbstractWpsCompilerCode(ResourceDevice equipment, LadderItemListProvider globalLadderItemListProvider)
    {
        this.globalLadderItemListProvider = globalLadderItemListProvider;
        this.equipment = equipment;
    }

    protected final DataObject getDataObject(String atom)
    {
        for (DataObject dataObject : LadderItemData.getFunctionBlockData().values())
        {
            LadderItemData data = dataObject.getLookup().lookup(LadderItemData.class);
            String intermediateCode = data.getIntermediateCode();
            if(intermediateCode != null)
            {
                // The tokenizer drops the CAL keyword, so the prefix is removed here too, letting
                // an atom such as TON match the code CAL TON(IN,PT).
                if (intermediateCode.startsWith("CAL ")) intermediateCode = intermediateCode.replaceFirst("CAL ", "");
                if (intermediateCode.startsWith(atom + "(") || intermediateCode.equals(atom))
                {
                    return (globalLadderItemListProvider.getCompatibleFunctionBlock(data.getId()));
                }
            }
        }
        return null;
    }

    protected final int getFunctionBlockAddress(String blockName)
    {
        // The map is cached on the first call, so later changes to the device's map are not seen.
        if (firmMap == null) firmMap = equipment.getFirmwareIndexMap();
        // The Integer is unboxed, so blockName must be a key of the map.
        return firmMap.get(blockName);
    }

    protected final List<String> getInstructionList(String source)
    {
        List<String> atomList = null;
        try
        {
            int pos = 0;
            StringBuffer buffer = new StringBuffer(source);
            while ((pos = buffer.indexOf(FIND_STARTRUNG, pos)) >= 0)
            {
                buffer = buffer.insert(pos, MARK_NEWRUNG);
                // Skips past both the marker and the header, so the same header is not found
                // again. For a header at 0, the marker (8 chars) moves it to 8 and pos becomes 23.
                pos += MARK_NEWRUNG.length() + FIND_STARTRUNG.length();
            }
            // Each alternative is a delimiter that split discards, so comments, quotes, newlines,
            // parentheses, CAL and commas vanish, leaving mnemonics and operands.
            String regex = "";
            regex += "(\\(\\*.*?\\*\\))|"; // Comments
            regex += "(\\'?\\s?\\')|"; // Quote characters
            regex += "(\n)|"; // New line
            regex += "(\\()|"; // Left parenthesis
            regex += "(\\))|"; // Right parenthesis
            regex += "(CAL )|"; // CAL instruction
            regex += "(,)"; // Comma

            atomList = new ArrayList<>(Arrays.asList(buffer.toString().split(regex)));

            int errorPos = buffer.indexOf("[Error]");
            if (errorPos > 0)
            {
                // Replaces the atom after [Error] with the rest of that line, keeping the whole
                // message as one atom instead of pieces cut at commas or parentheses.
                int errorEnd = buffer.indexOf("\n", errorPos);
                if (errorEnd < 0) errorEnd = buffer.length();
                atomList.set(atomList.indexOf("[Error]") + 1, buffer.substring(errorPos + "[Error]".length() + 1, errorEnd));
            }
            
            // Trimming first turns whitespace-only pieces into empty strings, which the next line
            // then removes.
            atomList.replaceAll(String::trim);
            while(atomList.contains("")) atomList.remove("");  
            
            return atomList;
        }
        catch (Exception ex)
        {
            // On any failure the list built so far is returned, which is null if the split never
            // ran.
            Exceptions.printStackTrace(ex);
        }

        return atomList;
    }

    // Removes the first remaining variable matching the tag and, when bound to a file, the file name
    protected void removeVarUsed(Map<VARIABLE, Entry<String, FileObject>> remainingVars, String tag, String fileName)
    {
        tag = ICode.getTag(tag);
        VARIABLE matchedVar = null;

        int pos = fileName.lastIndexOf('$');
        // Keeps only the text after the last '$', so Main$Sub compares as Sub against the
        // FileObject name.
        if (pos >= 0) fileName = fileName.substring(pos + 1);

        for (Entry<VARIABLE, Entry<String, FileObject>> entry : remainingVars.entrySet())
        {
            Entry<String, FileObject> variableData = entry.getValue();
            // Variables bound to a file need both the tag and the file name to match, while
            // unbound ones match on the tag alone.
            if (variableData.getValue() != null)
            {
                if (tag.equals(variableData.getKey()) && fileName.equals(variableData.getValue().getName()))
                {
                    matchedVar = entry.getKey();
                    break;
                }
            }
            else
            {
                if (tag.equals(variableData.getKey()))
                {
                    matchedVar = entry.getKey();
                    break;
                }
            }
        }
        remainingVars.remove(matchedVar);
    }
}
