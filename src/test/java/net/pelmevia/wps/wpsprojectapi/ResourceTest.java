/*
 * Builds a fresh plant from ConfigurationFixture for each test, then checks which resource owns a
 * file and how per-part build states are set, checked and stored in the resource's properties
 * file.
 */
package net.pelmevia.wps.wpsprojectapi;

import org.junit.Test;
import org.openide.filesystems.FileObject;

import static org.junit.Assert.*;

/**
 * The rules the resource model rests on: which resource owns a file, and the build state of the
 * parts of its application.
 */
public class ResourceTest {

    @Test
    public void filesOfAResourceAndOfItsPropertiesFolderBelongToIt() throws Exception {
        FileObject plant = ConfigurationFixture.createPlant();
        // One file goes in the resource folder and one in its properties folder under
        // configuration, so ownership is checked on both sides.
        FileObject ladder = plant.getFileObject("Line1").createFolder("ladderdiagram").createData("main", "xdd");
        FileObject variables = plant.getFileObject("configuration/Line1").createData("Global Variables", "xtg");
        Resource line1 = Resource.getDefault(plant.getFileObject("Line1"));

        // assertSame shows that the query returns the very instance getDefault returned for the
        // folder.
        assertSame(line1, Resource.fileOwnerQuery(ladder));
        assertSame(line1, Resource.fileOwnerQuery(variables));
        // The configuration folder itself belongs to no resource.
        assertNull(Resource.fileOwnerQuery(plant));
        assertFalse("the marker folder is no resource", Resource.isResource(plant.getFileObject("configuration")));
    }

    @Test
    public void buildStateIsKeptPerPartAndChecked() throws Exception {
        Resource line1 = Resource.getDefault(ConfigurationFixture.createPlant().getFileObject("Line1"));
        ResourceProperties properties = line1.getProperties();

        // A fresh resource has no part with a status, so neither the whole resource nor the TASK
        // part counts as having reached one.
        assertFalse("never built: not compiled", properties.verifyKeys(ResourceProperties.STATUS.COMPILE));
        assertFalse("a part never built has not reached a status", properties.verifyKeys(ResourceProperties.STATUS.EDIT, ResourceProperties.KEY.TASK));

        properties.setKey(ResourceProperties.KEY.TASK, ResourceProperties.STATUS.DOWNLOAD);
        properties.setKey(ResourceProperties.KEY.LADDER, ResourceProperties.STATUS.COMPILE);
        // With TASK at DOWNLOAD and LADDER at COMPILE, the resource counts as compiled but not as
        // downloaded, since LADDER is only compiled, while TASK alone counts as downloaded.
        assertTrue(properties.verifyKeys(ResourceProperties.STATUS.COMPILE));
        assertFalse(properties.verifyKeys(ResourceProperties.STATUS.DOWNLOAD));
        assertTrue(properties.verifyKeys(ResourceProperties.STATUS.DOWNLOAD, ResourceProperties.KEY.TASK));

        // Setting one part back to EDIT is enough for the whole resource to stop counting as
        // compiled.
        properties.setKey(ResourceProperties.KEY.LADDER, ResourceProperties.STATUS.EDIT);
        assertFalse(properties.verifyKeys(ResourceProperties.STATUS.COMPILE));
        // setKey writes through to resource.properties at once, as one status.<part> line per
        // part.
        assertTrue("the state is written to the resource's file",
                line1.getResourcePropertiesFolder().getFileObject("resource.properties").asText().contains("status.LADDER=EDIT"));
    }
}
