/*
 * Card track data extended with a BigDecimal quantity; the parent constructor copies the wrapped
 * data and the quantity is kept beside it.
 */
package hr.taltalix.pos.domain.commons;

import hr.taltalix.pos.domain.commons.cardReader.TrackDataStringWrapper;

import java.math.BigDecimal;

public class CardDataWithQuantity extends TrackDataStringWrapper {

    private BigDecimal quantity;

    public CardDataWithQuantity(TrackDataStringWrapper data, BigDecimal quantity) {
        super(data);
        this.quantity = quantity;
    }

}
