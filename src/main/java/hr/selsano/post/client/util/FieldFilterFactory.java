/*
 * Filters a list of FieldFilter items by a criteria object, keeping those whose isOccurred accepts
 * it.
 */
package hr.selsano.post.client.util;

import hr.taltalix.pos.domain.commons.FieldFilter;

import java.util.ArrayList;
import java.util.List;

public class FieldFilterFactory<T extends FieldFilter> {

    public List<T> filterList(List<T> originalList, Object criteria) {
        // Null criteria returns the very same list, not a copy; otherwise a new list keeps
        // matching items in their original order.
        if (criteria != null) {
            List<T> result = new ArrayList<>();
            for (T filterParam : originalList) {
                if (filterParam.isOccurred(criteria)) {
                    result.add(filterParam);
                }
            }
            return result;
        } else {
            return originalList;
        }
    }

}
