/*
 * Mutable holder for a grid position: an integer index plus a string naming the cell by X and Y.
 * The no-argument constructor is marked @Inject so a container can create it.
 */
package hr.taltalix.pos.domain.commons;

import javax.inject.Inject;

public class GridPosition {

    private Integer index;
    private String positionXY;

    @Inject
    public GridPosition() {

    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public String getPositionXY() {
        return positionXY;
    }

    public void setPositionXY(String positionXY) {
        this.positionXY = positionXY;
    }

    /**
     * Sets the XY string and the index together in one call.
     */
    public void setPosition(String xy, Integer index) {
        positionXY = xy;
        this.index =index;
    }

}
