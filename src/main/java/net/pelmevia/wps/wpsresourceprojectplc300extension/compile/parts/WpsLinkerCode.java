/*
 * Writes the POU call table (pouCallTable.bin) to the work folder: one entry per called POU
 * instance, in call-table order, with the place of its code and of its argument record in
 * ladder.bin and the offsets of its local variables. The POUs' codes lie one after the other from
 * pousOffset, in the order of their code index; the argument table lies just before them.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.pelmevia.wps.wpscompiler.parts.PouInstance;
import net.pelmevia.wps.wpsprojectapi.ResourceDevice;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.struct.PouCallStruct;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.struct.PouCallStructR5;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.struct.PouCallStructR6;
import net.pelmevia.wps.wpsutilities.Log;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

public class WpsLinkerCode {

    public static final String POUCALL_TABLE_FILE_NAME = "pouCallTable.bin";

    private final FileObject workFolder;
    private final ResourceDevice device;

    public WpsLinkerCode(FileObject workFolder, ResourceDevice device) {
        this.workFolder = workFolder;
        this.device = device;
    }

    /**
     * Fills pouCall for each entry of the call table and writes the table.
     */
    public void link(List<PouInstance> callTable, int pousOffset, int pouArgLen, PouCallStruct pouCall) throws IOException {
        // Code offsets of the called POUs, from the sizes of the codes before them.
        Map<Integer, Integer> codeSizes = new TreeMap<>();
        for (PouInstance instance : callTable) {
            ByteArrayOutputStream bin = instance.getLadderBin();
            codeSizes.put(instance.getCodeIndex(), bin == null ? 0 : bin.size());
        }
        Map<Integer, Integer> codeOffsets = new TreeMap<>();
        int offset = pousOffset;
        for (Map.Entry<Integer, Integer> size : codeSizes.entrySet()) {
            codeOffsets.put(size.getKey(), offset);
            offset += size.getValue();
        }
        int argTableOffset = pousOffset - pouArgLen;

        ByteArrayOutputStream table = new ByteArrayOutputStream();
        for (PouInstance instance : callTable) {
            pouCall.setCodeOffset(codeOffsets.get(instance.getCodeIndex()));
            pouCall.setArgOffset(instance.getPouArgFile() == null ? 0 : argTableOffset + instance.getPouArgOffset());
            pouCall.setLocalVolIniOffset(instance.getLocalVolIniOffset());
            pouCall.setLocalVol0Offset(instance.getLocalVol0Offset());
            pouCall.setLocalRetOffset(instance.getLocalRetOffset());
            if (pouCall instanceof PouCallStructR5) {
                ((PouCallStructR5) pouCall).setCodeIndex((short) instance.getCodeIndex());
            }
            if (pouCall instanceof PouCallStructR6) {
                ((PouCallStructR6) pouCall).setParentIndex((short) callTable.indexOf(instance.getParent()));
            }
            pouCall.writeObject(table);
        }
        FileObject file = FileUtil.createData(workFolder, POUCALL_TABLE_FILE_NAME);
        try (OutputStream out = file.getOutputStream()) {
            table.writeTo(out);
        }
        Log.Item.CREATED.putItem(POUCALL_TABLE_FILE_NAME);
    }
}
