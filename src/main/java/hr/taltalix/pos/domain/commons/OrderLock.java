/*
 * Gson-mapped pairing of a session id with a paid flag; the factories fix the flag, true for a
 * lock and false for an unlock, and the no-arg constructor leaves it false with no session.
 */
package hr.taltalix.pos.domain.commons;

import com.google.gson.annotations.SerializedName;

public class OrderLock {
    private  static final String PAID = "paid";
    private static final String SESSION_ID_NAME = "sessionId";
    @SerializedName(SESSION_ID_NAME)
    private String sessionId;
    @SerializedName(PAID)
    private Boolean paid = false;

    public OrderLock() {

    }

    /**
     * Accepts null for paid, replacing the false default.
     */
    public OrderLock(String sessionId, Boolean paid) {
        this.sessionId = sessionId;
        this.paid = paid;
    }

    public static OrderLock getInstance(String sessionId, Boolean paid) {
        return new OrderLock(sessionId, paid);
    }


    public static OrderLock getLockInstance(String sessionId) {

        return new OrderLock(sessionId, true);
    }

    public static OrderLock getUnlockInstance(String sessionId) {

        return new OrderLock(sessionId, false);
    }

    public String getSessionId() {
        return sessionId;
    }

    public Boolean getPaid() {
        return paid;
    }
}
