/*
 * Points user.home at a new temporary directory, then searches every manifest on the class path
 * for the one whose OpenIDE-Module is net.pelmevia.wps and reads its OpenIDE-Module-Install value.
 * The class it names is loaded and built through its no-argument constructor. After restored, a
 * WpsProjects directory is expected in the temporary home, and the project chooser must report it
 * as its folder.
 */
package net.pelmevia.wps.wpsbranding;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.junit.Test;
import org.netbeans.spi.project.ui.support.ProjectChooser;
import org.openide.modules.ModuleInstall;

import static org.junit.Assert.*;

/**
 * The start job: the module's manifest names the install class, whose restore creates the projects
 * root and points the Projects chooser at it.
 */
public class InstallerTest {

    @Test
    public void restoreCreatesProjectsRootAndSetsChooserFolder() throws Exception {
        File home = Files.createTempDirectory("home").toFile();
        // The property is set before restored runs, so the projects root goes into the temporary
        // home.
        System.setProperty("user.home", home.getPath());

        String install = null;
        for (URL url : Collections.list(getClass().getClassLoader().getResources("META-INF/MANIFEST.MF"))) {
            try (InputStream in = url.openStream()) {
                Attributes main = new Manifest(in).getMainAttributes();
                if ("net.pelmevia.wps".equals(main.getValue("OpenIDE-Module"))) {
                    install = main.getValue("OpenIDE-Module-Install");
                }
            }
        }
        assertNotNull("the module manifest names an install class", install);

        // The attribute holds a resource path ending in .class; dropping that suffix and turning
        // slashes into dots gives the binary class name.
        String className = install.replace(".class", "").replace('/', '.');
        ModuleInstall installer = (ModuleInstall) Class.forName(className).getDeclaredConstructor().newInstance();
        installer.restored();

        File root = new File(home, "WpsProjects");
        assertTrue(root.isDirectory());
        assertEquals(root, ProjectChooser.getProjectsFolder());
    }
}
