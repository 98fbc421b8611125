/*
 * The palette of the screen editor: one category holding one item per screen component kind
 * (AbstractComponentController.COMPONENT_TYPES). An item's lookup holds its kind; dragging it onto
 * the display (DisplayPanel) carries that lookup under PaletteController.ITEM_DATA_FLAVOR.
 */
package net.pelmevia.wps.screenpaletteitemsupport.api;

import java.awt.Image;
import java.util.Arrays;

import javax.swing.Action;

import net.pelmevia.wps.xmlscreeneditorfilesupport.ui.display.controller.AbstractComponentController.COMPONENT_TYPES;

import org.netbeans.spi.palette.PaletteActions;
import org.netbeans.spi.palette.PaletteController;
import org.netbeans.spi.palette.PaletteFactory;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.lookup.Lookups;

public final class PaletteSupport {

    private PaletteSupport() {
    }

    public static PaletteController createPalette() {
        // The false flag makes the children build synchronously, so every item exists as soon as
        // the palette expands the category.
        AbstractNode category = new AbstractNode(Children.create(new org.openide.nodes.ChildFactory<COMPONENT_TYPES>() {
            @Override
            protected boolean createKeys(java.util.List<COMPONENT_TYPES> keys) {
                // One key per enum constant, in declaration order, which sets the order of the
                // items; returning true tells the factory the key list is complete.
                keys.addAll(Arrays.asList(COMPONENT_TYPES.values()));
                return true;
            }

            @Override
            protected Node createNodeForKey(COMPONENT_TYPES key) {
                return new ItemNode(key);
            }
        }, false));
        category.setName("ScreenComponents");
        category.setDisplayName(NbBundle.getMessage(PaletteSupport.class, "LBL_ScreenComponents"));
        // The palette reads the root's children as categories and their children as items, so the
        // root holds only this one category node.
        AbstractNode root = new AbstractNode(new Children.Array());
        root.getChildren().add(new Node[]{category});
        // NoActions gives the palette no import, custom or preferred actions.
        return PaletteFactory.createPalette(root, new NoActions());
    }

    /**
     * One palette item: the component kind, its name and icon.
     */
    private static final class ItemNode extends AbstractNode {

        private final COMPONENT_TYPES type;

        ItemNode(COMPONENT_TYPES type) {
            // A LEAF node cannot expand; the singleton lookup holds only the kind, which is what a
            // drop target finds in the dragged item.
            super(Children.LEAF, Lookups.singleton(type));
            this.type = type;
            setName(type.name());
            setDisplayName(type.displayName());
        }

        @Override
        public Image getIcon(int kind) {
            // The kind argument is ignored, so every icon size uses the same image; the file name
            // is the constant's name in lower case plus ".png", and loadImage returns null when no
            // such resource exists.
            return ImageUtilities.loadImage("net/pelmevia/wps/screenpaletteitemsupport/resources/" + type.name().toLowerCase() + ".png");
        }
    }

    /**
     * Each method returns an empty array rather than null, which leaves the palette's own menus
     * without extra entries.
     */
    private static final class NoActions extends PaletteActions {

        @Override
        public Action[] getImportActions() {
            return new Action[0];
        }

        @Override
        public Action[] getCustomPaletteActions() {
            return new Action[0];
        }

        @Override
        public Action[] getCustomCategoryActions(Lookup category) {
            return new Action[0];
        }

        @Override
        public Action[] getCustomItemActions(Lookup item) {
            return new Action[0];
        }

        @Override
        public Action getPreferredAction(Lookup item) {
            // With no preferred action, activating an item does nothing beyond selecting it.
            return null;
        }
    }
}
