/*
 * Checks the catalogue controller's product and version lists for CFW09 and its
 * checkVersionFormat, where an empty string means accepted and a refusal is a bundle text of
 * FormInsertData.
 */
package net.pelmevia.wps.wpsdatabaseimportapi;

import java.util.Arrays;

import net.pelmevia.wps.wpsdatabaseimportapi.ui.FormInsertData;

import org.junit.Test;
import org.openide.util.NbBundle;

import static org.junit.Assert.*;

/**
 * The catalogue import's choices and its refusal of bad version formats.
 */
public class PublisherControllerTest {

    /**
     * Builds the expected text from the bundle the controller uses, so the test follows that
     * bundle's wording.
     */
    private static String msg(String key, Object... args) {
        return NbBundle.getMessage(FormInsertData.class, key, args);
    }

    @Test
    public void offersCompleteProductsAndRefusesBadVersions() {
        // set by the platform at start
        System.setProperty("netbeans.productversion", "IDE 1.0");
        PublisherController controller = new PublisherController();
        assertTrue(controller.getProducts().containsKey("CFW09"));
        assertEquals(Arrays.asList("1.00"), Arrays.asList(controller.getAllValidVersion("CFW09")));
        // Only 1.00 is listed, so 1.50 is answered with 1.00.
        assertEquals("1.00", controller.getNearestStrValidVersion("1.50", "CFW09"));

        assertEquals("", controller.checkVersionFormat("1.10", "1.00"));
        // A version needs two decimals. 1.1 gets the general refusal, 1.1.0 is refused with its
        // own value in the message, a copy of the reference is refused, and an empty reference
        // gets its own message.
        assertEquals(msg("mustSetValidVersion"), controller.checkVersionFormat("1.1", "1.00"));
        assertEquals(msg("mustSetN_NN", "1.1.0"), controller.checkVersionFormat("1.1.0", "1.00"));
        assertEquals(msg("mustSetDifferent", "1.00"), controller.checkVersionFormat("1.00", "1.00"));
        assertEquals(msg("noReference"), controller.checkVersionFormat("1.10", ""));
    }
}
