/*
 * Finds where a variable is used in a resource: every search provider of the resource (the
 * controllers of its files) searches for the exact name, and each match is written to the
 * Output window as a line whose click opens the file's editor at the match.
 */
package net.pelmevia.wps.wpsconfigurationprojectsupport.actions;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.SearchProvider;
import net.pelmevia.wps.wpsutilities.Log;

import org.openide.util.NbBundle;
import org.openide.windows.OutputEvent;
import org.openide.windows.OutputListener;

public final class FindAction {

    private FindAction() {
    }

    /**
     * @param tag the variable's name, matched as it is
     * @param resource the resource whose files are searched
     * @param types the kinds of places searched
     */
    public static void searchExact(String tag, Resource resource, SearchProvider.Types[] types) {
        Set<SearchProvider> providers = new LinkedHashSet<>(resource.getLookup().lookupAll(SearchProvider.class));
        providers.addAll(Resource.lookupResourceAll(resource.getNodeDelegate(), SearchProvider.class));
        Log.show();
        Log.putTitle(NbBundle.getMessage(FindAction.class, "FindAction.title", tag, resource.getName()));
        int found = 0;
        for (SearchProvider provider : providers) {
            provider.search(Pattern.quote(tag), new HashSet<>(Arrays.asList(types)));
            List<String> result = provider.getResult();
            for (int i = 0; i < result.size(); i++) {
                Log.putLink(result.get(i), new OpenMatch(provider, i));
            }
            found += provider.countFound();
        }
        Log.putString(NbBundle.getMessage(FindAction.class, "FindAction.found", found));
    }

    private static final class OpenMatch implements OutputListener {

        private final SearchProvider provider;

        private final int index;

        OpenMatch(SearchProvider provider, int index) {
            this.provider = provider;
            this.index = index;
        }

        @Override
        public void outputLineAction(OutputEvent ev) {
            provider.openSelection(index);
        }

        @Override
        public void outputLineSelected(OutputEvent ev) {
        }

        @Override
        public void outputLineCleared(OutputEvent ev) {
        }
    }

}
