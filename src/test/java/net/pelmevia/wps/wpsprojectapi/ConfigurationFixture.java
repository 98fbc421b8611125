/*
 * Lays out each resource with java.io in a new temporary folder on every call, so each caller gets
 * its own plant. Each resource has a folder under configuration holding resource.properties, plus
 * a resource folder of the same name beside the configuration folder. The result is handed back as
 * a FileObject.
 */
package net.pelmevia.wps.wpsprojectapi;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

/**
 * Lays out by hand a configuration "Plant" with two resources of different devices: Line1
 * (PLC300 2.10) and Drive1 (CFW300 4.20).
 */
public final class ConfigurationFixture {

    private ConfigurationFixture() {
    }

    public static FileObject createPlant() throws IOException {
        File plant = new File(Files.createTempDirectory("config").toFile(), "Plant");
        resource(plant, "Line1", "PLC300", "2.10");
        resource(plant, "Drive1", "CFW300", "4.20");
        // FileUtil.toFileObject needs a normalized file, hence normalizeFile first.
        return FileUtil.toFileObject(FileUtil.normalizeFile(plant));
    }

    private static void resource(File plant, String name, String device, String version) throws IOException {
        File properties = new File(plant, "configuration/" + name);
        properties.mkdirs();
        new File(plant, name).mkdirs();
        // The properties are plain key=value lines, one per line.
        Files.writeString(new File(properties, "resource.properties").toPath(),
                "resource.name=" + name + "\ndevice.name=" + device + "\ndevice.version=" + version + "\n");
    }
}
