/*
 * Compiles the recipes of a resource into the recipe table (recipe.bin in the work folder): the
 * data of every recipe compiled into the table, one after the other. Recipes read from the SD card
 * take no room. The code compiler asks it, by upper-cased file name, for a recipe's source, offset
 * in the table, element count and element size. No recipe gives an empty table.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.pelmevia.wps.wpscompilerapi.analiser.CompilationAnaliser;
import net.pelmevia.wps.wpscompilerapi.analiser.WpsCompilerException;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsutilities.Log;
import net.pelmevia.wps.xmlrecipeapi.controller.AbstractRecipeController;

import org.openide.filesystems.FileObject;

public class WpsCompilerRecipe {

    public static final String RECIPE_FILE = "recipe.bin";

    private final Resource resource;
    private final List<AbstractRecipeController> recipes;
    private final List<Long> offsets = new ArrayList<>();
    private final List<Integer> elements = new ArrayList<>();
    private final List<Integer> sizes = new ArrayList<>();

    public WpsCompilerRecipe(Resource resource, Collection<? extends AbstractRecipeController> recipes) {
        this.resource = resource;
        this.recipes = new ArrayList<>(recipes);
    }

    /**
     * Reads every recipe and writes the table. A recipe that cannot be read, or a table that cannot be written, stops the build (E0004).
     */
    public void build() throws WpsCompilerException {
        ByteArrayOutputStream table = new ByteArrayOutputStream();
        for (AbstractRecipeController recipe : recipes) {
            try {
                elements.add(recipe.getElements());
                sizes.add(recipe.getSizeStruct());
                offsets.add((long) table.size());
                if (recipe.getSource() != 0) {
                    table.write(recipe.getData());
                }
            } catch (IOException | RuntimeException ex) {
                throw new WpsCompilerException(CompilationAnaliser.Code.E0004, new String[]{recipe.getRecipeFileName()});
            }
        }
        try {
            FileObject work = resource.getResourceWorkFolder();
            FileObject file = work.getFileObject(RECIPE_FILE);
            if (file == null) {
                file = work.createData(RECIPE_FILE);
            }
            try (OutputStream out = file.getOutputStream()) {
                table.writeTo(out);
            }
            Log.Item.CREATED.putItem(RECIPE_FILE);
        } catch (IOException ex) {
            throw new WpsCompilerException(CompilationAnaliser.Code.E0004, new String[]{RECIPE_FILE});
        }
    }

    /**
     * Index of the recipe whose file name, upper-cased, is the given one; -1 if none.
     */
    public int findFile(String upperName) {
        for (int i = 0; i < recipes.size(); i++) {
            if (recipes.get(i).getRecipeFileName().toUpperCase().equals(upperName)) {
                return i;
            }
        }
        return -1;
    }

    public int getSource(int index) {
        return recipes.get(index).getSource();
    }

    public long getOffset(int index) {
        return offsets.get(index);
    }

    public int getElements(int index) {
        return elements.get(index);
    }

    public int getSizeStruct(int index) {
        return sizes.get(index);
    }
}
