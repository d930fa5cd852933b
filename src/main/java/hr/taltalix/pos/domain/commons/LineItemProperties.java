/*
 * Fluent holder for a comment, prilozi text and a quantity; each setter returns the same object so
 * calls chain.
 */
package hr.taltalix.pos.domain.commons;

import java.math.BigDecimal;

public class LineItemProperties {
    private String comment;
    private String prilozi;
    private BigDecimal quantity;

    public LineItemProperties setComment(String comment) {
        this.comment = comment;
        return this;
    }

    public LineItemProperties setPrilozi(String prilozi) {
        this.prilozi = prilozi;
        return this;
    }

    public LineItemProperties setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
        return this;
    }

    public String getComment() {
        return comment;
    }

    public String getPrilozi() {
        return prilozi;
    }

    /**
     * An unset quantity reads as one, so callers get a usable count without setting it.
     */
    public BigDecimal getQuantity() {
        if(quantity==null)
            return BigDecimal.ONE;
        return quantity;
    }
}
