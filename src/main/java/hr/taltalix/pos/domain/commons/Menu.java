/*
 * Menu definition received as JSON: a named grid gridWidth cells wide and gridHeight cells high,
 * holding ProductGrid tiles. The tiles carry their own positions. The menu stores only the bounds,
 * which ProductGrid.isValid checks positions against, and the item list, which is not kept sorted
 * here.
 */
package hr.taltalix.pos.domain.commons;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Menu implements Serializable {

    public static final String ID_NAME = "id";
    public static final String NAME_NAME = "name";
    public static final String GRID_WIDTH_NAME = "gridWidth";
    public static final String GRID_HEIGHT_NAME = "gridHeight";
    public static final String ITEMS_NAME = "items";

    @SerializedName(ID_NAME)
    private Long id;

    @SerializedName(NAME_NAME)
    private String name;

    /**
     * A width or height of zero means no cell is valid, because isValid requires the position to
     * be below the bound.
     */
    @SerializedName(GRID_WIDTH_NAME)
    private Integer gridWidth = 0;

    @SerializedName(GRID_HEIGHT_NAME)
    private Integer gridHeight = 0;

    /**
     * Uses the raw ProductGrid type so tiles of different subclasses share one list. The list
     * starts empty, but setItems can replace it with null.
     */
    @SerializedName(ITEMS_NAME)
    private List<ProductGrid> items = new ArrayList<ProductGrid>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getGridWidth() {
        return gridWidth;
    }

    public void setGridWidth(Integer gridWidth) {
        this.gridWidth = gridWidth;
    }

    public Integer getGridHeight() {
        return gridHeight;
    }

    public void setGridHeight(Integer gridHeight) {
        this.gridHeight = gridHeight;
    }

    public List<ProductGrid> getItems() {
        return items;
    }

    public void setItems(List<ProductGrid> items) {
        this.items = items;
    }
}
