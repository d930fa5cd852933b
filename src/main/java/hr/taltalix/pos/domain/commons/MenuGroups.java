/*
 * Ordered stack of menu groups: add appends an item whose ordinal is the current size, and the
 * last-item methods find the highest ordinal by sorting the list in descending order in place, so
 * getItems then sees that order. Example: after adding ids 5, 8, 9 (ordinals 0 to 2), removeLast
 * drops 9 and the next add gets ordinal 2 again.
 */
package hr.taltalix.pos.domain.commons;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MenuGroups {
        private Long rootId;
        private List<MenuGroupItem> items = new ArrayList<MenuGroupItem>();



    public Long getLastId() {
        Collections.sort(items,Collections.reverseOrder());
        return items.get(0).getMenuId();
    }
    public String getLastName() {
        Collections.sort(items,Collections.reverseOrder());
        return items.get(0).getName();
    }

    public Long getRootId() {
        return rootId;
    }

    /**
     * Records the root id and also pushes it as the next item.
     */
    public void setRootId(Long rootId,String name) {
        this.rootId = rootId;
        this.add(rootId,name);
    }


    public void add(Long id, String name) {
        items.add(new MenuGroupItem(items.size(),id,name));
    }

    public Integer getSize() {
        return items.size();
    }
    public void removeLast() {
        if(items.size()>0){
            Collections.sort(items,Collections.reverseOrder());
            items.remove(0);
        }

    }

    public MenuGroupItem getLastMenuItem() {
        if(items.size()>0){
            Collections.sort(items,Collections.reverseOrder());
            return items.get(0);
        }
        return null;
    }

    public void clear() {
        items.clear();
    }


    public List<MenuGroupItem> getItems() {
        return items;
    }
}
