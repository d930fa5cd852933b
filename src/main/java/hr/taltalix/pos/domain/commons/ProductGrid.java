/*
 * Base for tiles placed on a menu grid. Each tile carries an identity, colors, enabled and
 * selected flags, a cell position and two amounts. Subclasses supply the drawing and the click and
 * long-press handlers, which receive an address, an authorization string, the current order and
 * callbacks typed to Orders, Menu or Product. T is the item type the row and long-press handlers
 * take. Tiles sort by row, then by column, and isValid checks a position against the menu's grid
 * size.
 */
package hr.taltalix.pos.domain.commons;

import com.google.common.base.Predicate;
import com.google.gson.annotations.SerializedName;

import hr.taltalix.pos.domain.commons.gsonHelper.TypeIdentificator;

import java.io.Serializable;
import java.math.BigDecimal;

public abstract class ProductGrid<T> implements Serializable, Comparable<ProductGrid> {

    public static final String TYPE_NAME = "type";
    public static final String ID_NAME = "id";
    public static final String IDENTIFIER_NAME = "identifier";
    public static final String NAME_NAME = "name";
    public static final String BACKGROUND_COLOR_NAME = "backgroundColor";
    public static final String COLOR_NAME = "color";
    public static final String ENABLED_NAME = "enabled";
    public static final String POSITION_X_NAME = "positionX";
    public static final String POSITION_Y_NAME = "positionY";
    public static final String SELECTED_NAME = "selected";
    public static final String IZNOS_NAPOJNICE_NAME = "iznosNapojnice";
    public static final String IZNOS_RACUNA_NAME = "iznosRacuna";

    @SerializedName(TYPE_NAME)
    @TypeIdentificator
    private String type;

    @SerializedName(ID_NAME)
    private Long id;

    @SerializedName(IDENTIFIER_NAME)
    private String identifier;

    @SerializedName(NAME_NAME)
    private String name;

    @SerializedName(BACKGROUND_COLOR_NAME)
    private String backgroundColor;

    @SerializedName(COLOR_NAME)
    private String color;

    /**
     * New tiles start enabled, unselected and at cell (0, 0), which sorts first under compareTo.
     */
    @SerializedName(ENABLED_NAME)
    private Boolean enabled = true;

    @SerializedName(POSITION_X_NAME)
    private Integer positionX = 0;

    @SerializedName(POSITION_Y_NAME)
    private Integer positionY = 0;

    @SerializedName(SELECTED_NAME)
    private Boolean selected = false;

    /**
     * Neither amount has a setter or a default, so both are null when the JSON omits them.
     */
    @SerializedName(IZNOS_NAPOJNICE_NAME)
    private BigDecimal iznosNapojnice;

    @SerializedName(IZNOS_RACUNA_NAME)
    private BigDecimal iznosRacuna;

    /**
     * view and layout are typed as Object, so each subclass decides what it draws on.
     */
    public abstract void draw(Object view, Object layout);

    /**
     * The row and long-press handlers take the item as T, while itemClickListener takes a raw
     * ProductGrid. All of them receive the order currently shown and a Predicate callback typed to
     * Orders.
     */
    public abstract void clickRowListener(T item, Object view, String ipAddress, String authorization, Predicate<Orders> callback, Object helper, Orders currentOrder);

    public abstract boolean longPressListener(T item, Object view, String ipAddress, String authorization, Predicate<Orders> callback, Object helper, Orders currentOrder);

    /**
     * Only this handler also receives a price list id and callbacks for a Menu and a Product,
     * alongside the Orders callback and the info-button flag.
     */
    public abstract void itemClickListener(ProductGrid item, Object layout, Object button, Object activity, String ipAddress, String authorization, Long priceListId, Predicate<Orders> callback, Predicate<Menu> menuCallback, Predicate<Product> productCallback, Object helper, Orders currentOrder, Boolean infoButtonVisible);

    public abstract void itemLongPressListener(T item, Object activity, String ipAddress, String authorization, Predicate<Orders> callback, Object helper, Orders currentOrder, Boolean infoButtonVisible);

    public Boolean isValid(Integer sizeX, Integer sizeY) {
        // Upper bounds are exclusive: in a grid 4 wide and 3 high, x runs from 0 to 3 and y from 0
        // to 2, so (4, 0) is invalid. A null argument or position fails on unboxing.
        return positionX >= 0 && positionX < sizeX && positionY >= 0 && positionY < sizeY;
    }

    public Boolean findPosition(Integer y, Integer x) {
        // Takes y before x, the reverse of isValid's order. Integer.equals compares values, so the
        // match holds for any position, not only small cached ones.
        return positionY.equals(y) && positionX.equals(x);
    }

    @Override
    public int compareTo(ProductGrid o) {
        // Rows come first: (x 5, y 0) sorts before (x 0, y 1), and equal rows fall back to x. Two
        // tiles on the same cell compare as 0.
        int byRow = positionY.compareTo(o.positionY);
        return byRow != 0 ? byRow : positionX.compareTo(o.positionX);
    }

    public String getType() {
        return type;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public Integer getPositionX() {
        return positionX;
    }

    public void setPositionX(Integer positionX) {
        this.positionX = positionX;
    }

    public Integer getPositionY() {
        return positionY;
    }

    public void setPositionY(Integer positionY) {
        this.positionY = positionY;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public BigDecimal getIznosNapojnice() {
        return iznosNapojnice;
    }

    public BigDecimal getIznosRacuna() {
        return iznosRacuna;
    }
}
