/*
 * Compiles the screens of a resource's screen editor folder into the screen image (screen.bin in
 * the work folder), loaded by the controller at the start of its SCREEN area. Each screen file's
 * model is read through the AbstractScreenController of its node; each component and function key
 * that names a variable gets the variable's address from the global variables, and the variable
 * counts as used. A variable that is no global variable is an error (E5001 for a component,
 * E5002 for a function key) whose link opens the screen on the component or key. A screen file
 * whose model cannot be read gives a warning and is left out. No screen gives an image with no
 * screen.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.pelmevia.wps.ladderpaletteitemapi.structs.CodeStruct;
import net.pelmevia.wps.wpscompilerapi.analiser.CompilationAnaliser;
import net.pelmevia.wps.wpscompilerapi.analiser.OutputLinkProvider;
import net.pelmevia.wps.wpscompilerapi.struct.HeaderStruct;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsutilities.Log;
import net.pelmevia.wps.wpsutilities.communication.CRC;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;
import net.pelmevia.wps.xmlscreeneditorapi.controller.AbstractScreenController;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.Bit;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.Button;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.Component;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.MessageTable;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.Screen;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataFolder;
import org.openide.loaders.DataObject;

/**
 * The counters and the globals and remainingVars maps are shared between compile and its helpers;
 * find and putVariable read the maps compile has just set, so they only work during a compile.
 */
public class WpsCompilerScreens {

    /**
     * MemoryAreaSupport_PLC300 gives this name to the binary of its SCREEN area.
     */
    public static final String SCREEN_FILE_NAME = "screen.bin";
    /**
     * "P3SC" packed little-endian.
     */
    private static final int SCREEN_ID = 0x43533350;

    /**
     * Component kinds, written as their ordinals.
     */
    private enum KIND {
        /**
         * The ordinal is the kind number written into each component record, so reordering these
         * constants changes the meaning of every screen image.
         */
        TEXT, BARGRAPH, NUMERIC_INPUT, NUMERIC_OUTPUT, TEXT_OUTPUT, TEXT_INPUT, MESSAGE
    }

    private final DataFolder screenEditor;
    /**
     * Counts every unknown variable that putVariable reports and every failed write; compile never
     * resets it, so a second call on the same instance starts from the earlier total.
     */
    private int numberOfErrors;
    private int numberOfWarnings;
    private Map<VARIABLE, CodeStruct.CODEVAR> globals;
    /**
     * The caller's map: each variable a screen uses is removed from it, so after compile it holds
     * only the variables no screen refers to.
     */
    private Map<VARIABLE, Map.Entry<String, FileObject>> remainingVars;

    public WpsCompilerScreens(DataFolder screenEditor) {
        this.screenEditor = screenEditor;
    }

    public int getNumberOfErrors() {
        return numberOfErrors;
    }

    public int getNumberOfWarnings() {
        return numberOfWarnings;
    }

    public void compile(Map<VARIABLE, CodeStruct.CODEVAR> globals, int screenAreaAddress, Map<VARIABLE, Map.Entry<String, FileObject>> remainingVars) {
        this.globals = globals;
        this.remainingVars = remainingVars;
        ByteArrayOutputStream screens = new ByteArrayOutputStream();
        int count = 0;
        // The folder's child order is the order of the screens in the image.
        for (DataObject dataObject : screenEditor.getChildren()) {
            // Children without a screen controller are skipped with no warning and are not
            // counted.
            AbstractScreenController controller = dataObject.getNodeDelegate().getLookup().lookup(AbstractScreenController.class);
            if (controller == null) {
                continue;
            }
            Screen model = controller.getModel();
            OutputLinkProvider link = dataObject.getNodeDelegate().getLookup().lookup(OutputLinkProvider.class);
            if (model == null) {
                CompilationAnaliser.Code.W5001.log(link, dataObject.getName());
                numberOfWarnings++;
                continue;
            }
            // A screen with unknown variables still adds its bytes, but the error it counts stops
            // the file from being written below.
            screens.writeBytes(screen(dataObject.getName(), model, link));
            count++;
        }
        // After any error, screen.bin is not touched, so an image from an earlier build stays in
        // the work folder as it was.
        if (numberOfErrors > 0) {
            return;
        }
        try {
            HeaderStruct header = new HeaderStruct();
            header.setId(SCREEN_ID);
            header.setRevision((short) 1);
            // Header, then 8 bytes for the area address and screen count, the screens, and a
            // 2-byte CRC; for example, a 20-byte header and 300 screen bytes give 330.
            int size = header.size() + 8 + screens.size() + 2;
            header.setSize(size);
            // The address, count and CRC are little-endian; the header bytes come from writeObject
            // as they are.
            ByteBuffer buffer = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
            ByteArrayOutputStream headerBytes = new ByteArrayOutputStream();
            header.writeObject(headerBytes);
            buffer.put(headerBytes.toByteArray());
            buffer.putInt(screenAreaAddress);
            buffer.putInt(count);
            buffer.put(screens.toByteArray());
            // At this point the position is size - 2, so the CRC covers everything before it and
            // fills the last two bytes exactly.
            buffer.putShort((short) CRC.calculateCRC16(buffer.array(), 0, buffer.position()));
            // The work folder is that of the resource owning the screen folder; createData returns
            // the existing screen.bin if there is one.
            FileObject file = FileUtil.createData(Resource.fileOwnerQuery(screenEditor.getPrimaryFile()).getResourceWorkFolder(), SCREEN_FILE_NAME);
            try (OutputStream out = file.getOutputStream()) {
                out.write(buffer.array());
            }
            Log.Item.CREATED.putItem(SCREEN_FILE_NAME);
        } catch (IOException ex) {
            CompilationAnaliser.Code.E0004.log(null, SCREEN_FILE_NAME);
            numberOfErrors++;
        }
    }

    /**
     * The global variable of that name (ignoring case) and its address; null if none.
     */
    private Map.Entry<VARIABLE, CodeStruct.CODEVAR> find(String name) {
        // Linear scan in the map's iteration order; if two tags differ only in case, the first one
        // found wins.
        for (Map.Entry<VARIABLE, CodeStruct.CODEVAR> entry : globals.entrySet()) {
            if (name.equalsIgnoreCase(entry.getKey().getTag())) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Writes the address of the variable (8 zero bytes when none is named); reports and counts a
     * name that is no global variable.
     */
    private void putVariable(ByteArrayOutputStream out, String name, Runnable report) {
        // A null or blank name writes eight zero bytes and is not an error.
        byte[] address = new byte[8];
        if (name != null && !name.isEmpty()) {
            Map.Entry<VARIABLE, CodeStruct.CODEVAR> entry = find(name);
            // A matching tag with no CODEVAR counts as unknown, just like a missing tag.
            if (entry == null || entry.getValue() == null) {
                report.run();
                numberOfErrors++;
            } else {
                // Removing the entry marks the variable as used for the caller.
                remainingVars.remove(entry.getKey());
                address = entry.getValue().getBytes();
            }
        }
        out.writeBytes(address);
    }

    private static void putText(ByteArrayOutputStream out, String text) {
        // A null text writes a zero length and no bytes. The length counts UTF-8 bytes, not
        // characters, and only its low 16 bits are stored; for example, a 300-byte text gets the
        // prefix 0x2C, 0x01.
        byte[] bytes = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
        out.write(bytes.length & 0xFF);
        out.write((bytes.length >> 8) & 0xFF);
        out.writeBytes(bytes);
    }

    private static void putInts(ByteArrayOutputStream out, int... values) {
        // Four little-endian bytes per value, written in the order given.
        ByteBuffer buffer = ByteBuffer.allocate(4 * values.length).order(ByteOrder.LITTLE_ENDIAN);
        for (int value : values) {
            buffer.putInt(value);
        }
        out.writeBytes(buffer.array());
    }

    private static int flag(boolean value) {
        return value ? 1 : 0;
    }

    /**
     * One screen: number, password level, auto logoff, component and key counts, then its
     * components (kind, row, column, width, height, variable address, settings, texts) and its
     * function keys (index, the two functions' types, screens and bits).
     */
    private byte[] screen(String name, Screen model, OutputLinkProvider link) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Component> components = new ArrayList<>(model.getComponent());
        // Five ints (20 bytes) begin each screen record.
        putInts(out, model.getNumber(), model.getPasswordLevel(), flag(model.isAutoLogoff()), components.size(), model.getButton().size());
        for (Component c : components) {
            // Row and column are one-based only for the E5001 message; the record stores them
            // zero-based.
            String row = String.valueOf(c.getRow() + 1);
            String column = String.valueOf(c.getColumn() + 1);
            KIND kind;
            String variable = null;
            // Always four ints, so every component record has the same settings width; settings a
            // kind does not use stay 0.
            int[] settings = new int[4];
            List<String> texts = new ArrayList<>();
            // Only the first non-null part, in this order, decides the kind.
            if (c.getText() != null) {
                kind = KIND.TEXT;
                settings[0] = flag(c.getText().isBlink());
                texts.add(c.getText().getText());
            } else if (c.getBargraph() != null) {
                kind = KIND.BARGRAPH;
                variable = c.getBargraph().getVariable();
                // Stores the float's bit pattern; for example, 100.0 becomes 0x42C80000.
                settings[0] = Float.floatToIntBits((float) c.getBargraph().getMinimum());
                settings[1] = Float.floatToIntBits((float) c.getBargraph().getMaximum());
            } else if (c.getNumericInput() != null) {
                kind = KIND.NUMERIC_INPUT;
                variable = c.getNumericInput().getVariable();
                settings[0] = Float.floatToIntBits((float) c.getNumericInput().getMinimum());
                settings[1] = Float.floatToIntBits((float) c.getNumericInput().getMaximum());
                settings[2] = c.getNumericInput().getDecimalDigits();
                // 1 when the input shows leading zeros, 0 otherwise.
                settings[3] = flag(c.getNumericInput().isLeadingZeros());
            } else if (c.getNumericOutput() != null) {
                kind = KIND.NUMERIC_OUTPUT;
                variable = c.getNumericOutput().getVariable();
                settings[0] = c.getNumericOutput().getDecimalDigits();
                settings[1] = flag(c.getNumericOutput().isBlink());
                settings[2] = c.getNumericOutput().getUpdate();
                settings[3] = flag(c.getNumericOutput().isLeadingZeros());
            } else if (c.getTextOutput() != null) {
                kind = KIND.TEXT_OUTPUT;
                variable = c.getTextOutput().getVariable();
                settings[0] = c.getTextOutput().getUpdate();
                settings[1] = flag(c.getTextOutput().isBlink());
            } else if (c.getTextInput() != null) {
                kind = KIND.TEXT_INPUT;
                variable = c.getTextInput().getVariable();
            } else if (c.getMessage() != null) {
                kind = KIND.MESSAGE;
                variable = c.getMessage().getVariable();
                settings[0] = c.getMessage().getUpdate();
                // Holds the table size; settings[2] becomes the largest index and starts at 0, so
                // tables with indices 1 and 4 give 2 and 4, and negative indices leave 0.
                settings[1] = c.getMessage().getMessageTable().size();
                texts.add(c.getMessage().getDefaultText());
                for (MessageTable message : c.getMessage().getMessageTable()) {
                    settings[2] = Math.max(settings[2], message.getIndex());
                    // Each table entry becomes a text such as "3=Alarm" after the default text.
                    texts.add(message.getIndex() + "=" + message.getText());
                }
            } else {
                // A component of none of these parts writes no record.
                continue;
            }
            putInts(out, kind.ordinal(), c.getRow(), c.getColumn(), c.getWidth(), c.getHeight());
            // The lambda needs an effectively final copy of the name.
            String var = variable;
            // The report runs only when the name is not a usable global, and it names the screen,
            // position, variable and kind.
            putVariable(out, variable, () -> CompilationAnaliser.Code.E5001.log(link, name, row, column, var, kind.name()));
            putInts(out, settings);
            putInts(out, texts.size());
            for (String text : texts) {
                putText(out, text);
            }
        }
        for (Button button : model.getButton()) {
            putInts(out, button.getIndex());
            putText(out, button.getTypeF1());
            putText(out, button.getTypeF2());
            putInts(out, button.getScreenNumberF1(), button.getScreenNumberF2());
            Bit[] bits = {button.getBitF1(), button.getBitF2()};
            for (int f = 0; f < bits.length; f++) {
                // Index 0 gives F1 for the first function and F7 for the second; index 2 gives F3
                // and F9.
                String key = "F" + (button.getIndex() + 1 + 6 * f);
                String var = bits[f] == null ? null : bits[f].getVariable();
                putVariable(out, var, () -> CompilationAnaliser.Code.E5002.log(link, name, key, var));
                // When the bit is missing, a zero address and an empty text are written for that
                // function.
                putText(out, bits[f] == null ? null : bits[f].getInputValue());
            }
        }
        return out.toByteArray();
    }
}
