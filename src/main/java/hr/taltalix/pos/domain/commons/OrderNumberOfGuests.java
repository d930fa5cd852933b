/*
 * Wraps a guest count for Gson under the key "numberOfGuests" and turns a possibly null count into
 * display text. Instances come only from the static factory, because the constructor is private,
 * and they stay mutable through the setter.
 */
package hr.taltalix.pos.domain.commons;

import com.google.common.base.Optional;
import com.google.gson.annotations.SerializedName;

public class OrderNumberOfGuests {
    public static final String NULL_NUMBER_OF_GUESTS_SIGN_FORMATTED = "";
    static final String NUMBER_OF_GUESTS_NAME = "numberOfGuests";
    public static final Long NULL_NUMBER_OF_GUESTS_SIGN = 1l;
    @SerializedName(NUMBER_OF_GUESTS_NAME)
    private Long numberOfGuests;

    private OrderNumberOfGuests(Long numberOfGuests) {
        this.numberOfGuests = numberOfGuests;
    }

    public static OrderNumberOfGuests getOrderNumberOfGuests(Long numberOfGuests) {
        return new OrderNumberOfGuests(numberOfGuests);
    }

    public Long getNumberOfGuests() {
        return numberOfGuests;
    }

    public void setNumberOfGuests(Long numberOfGuests) {
        this.numberOfGuests = numberOfGuests;
    }

    /**
     * A null count is shown as the default 1: null gives "1", and 4 gives "4".
     */
    public static String formatNumberOfGuests(Long numberOfGuests) {
        return Optional.fromNullable(numberOfGuests).or(NULL_NUMBER_OF_GUESTS_SIGN).toString();
    }
}
