package hr.taltalix.pos.domain.commons;

import java.io.Serializable;

/**
 * An enum to represent the payment types
 */
public enum PaymentType implements Serializable {
    /**
     * Constant names may be matched by name elsewhere, so renaming one can break that lookup.
     */
    CASH, CARD, GUEST, AGENCY, OPERA, ADDRESS, NFC, PROTEL, PAYCARD, NARUKVICA, LOYALTY
}
