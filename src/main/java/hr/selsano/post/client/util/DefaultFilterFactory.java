/*
 * Attaches one TextWatcher per view. The map from views to their watchers is what lets a repeated
 * call remove the earlier filter.
 */
package hr.selsano.post.client.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.google.common.base.Predicate;

import hr.taltalix.pos.domain.commons.Filterable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Filters a list as the user types: on each change of the filter view the items that match the
 * lower-cased text are handed to the callback, the whole list when the text is empty. A view has one
 * filter: setting it again replaces the one set before.
 */
public class DefaultFilterFactory<T extends Filterable> {

    /**
     * Weak keys: a view that the screen no longer holds can be collected together with its
     * watcher.
     */
    private final Map<TextView, TextWatcher> watchers = new WeakHashMap<>();

    public void setFilterableView(final List<T> unfilteredList, TextView filterView,
                                  final Predicate<List<T>> onFiltered) {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: a typed "  Kava " becomes "kava"; toLowerCase uses the default locale.
                // The item's isConcured decides whether it matches.
                String query = s.toString().trim().toLowerCase();
                List<T> filtered = new ArrayList<>();
                for (T item : unfilteredList) {
                    if (query.isEmpty() || item.isConcured(query)) {
                        filtered.add(item);
                    }
                }
                // This runs only after an edit, not when the view is set, and the predicate's
                // return value is ignored. The list is read anew each time, so changes to it show
                // at the next edit.
                onFiltered.apply(filtered);
            }
        };
        // put returns the watcher set before for this view, or none on the first call. That
        // watcher is detached, so only the new filter listens.
        filterView.removeTextChangedListener(watchers.put(filterView, watcher));
        filterView.addTextChangedListener(watcher);
    }
}
