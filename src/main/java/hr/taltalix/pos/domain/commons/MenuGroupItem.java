/*
 * Menu group entry ordered by ordinal number but equal by menu id alone, so two entries for the
 * same menu with different ordinals are equal yet do not compare as equal.
 */
package hr.taltalix.pos.domain.commons;

public class MenuGroupItem implements Comparable<MenuGroupItem>{
    private Integer ordinalNumber;
    private Long menuId;
    private String name;

    public MenuGroupItem(Integer ordinalNumber, Long menuId, String name) {
        this.ordinalNumber = ordinalNumber;
        this.menuId = menuId;
        this.name = name;
    }

    public Integer getOrdinalNumber() {
        return ordinalNumber;
    }

    public Long getMenuId() {
        return menuId;
    }

    public String getName() {
        return name;
    }

    /**
     * MenuGroups reverses this order to find the entry with the highest ordinal.
     */
    @Override
    public int compareTo(MenuGroupItem o) {
        return this.getOrdinalNumber().compareTo(o.getOrdinalNumber());
    }
    @Override
    public boolean equals(Object o ) {
        if (o == null)
            return false;
        MenuGroupItem item = (MenuGroupItem) o;
        return item.getMenuId().equals(this.getMenuId());
    }
}
