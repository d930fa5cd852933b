/*
 * Gson deserializer that chooses the concrete Payment subclass from a string type field in the
 * JSON. The field name comes from the inherited getItemName, and when the field is absent the
 * inherited defaultIdentificator is used as the key instead. The key is looked up in a registry of
 * PaymentType names, and the inherited gson instance builds an object of the chosen class from the
 * same element.
 */
package hr.selsano.post.client.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import hr.taltalix.pos.domain.commons.AddressPayment;
import hr.taltalix.pos.domain.commons.AgencyPayment;
import hr.taltalix.pos.domain.commons.CardPayment;
import hr.taltalix.pos.domain.commons.CashPayment;
import hr.taltalix.pos.domain.commons.GuestPayment;
import hr.taltalix.pos.domain.commons.LoyaltyPayment;
import hr.taltalix.pos.domain.commons.MobilePayment;
import hr.taltalix.pos.domain.commons.NarukvicaPayment;
import hr.taltalix.pos.domain.commons.OperaPayment;
import hr.taltalix.pos.domain.commons.PaycardPayment;
import hr.taltalix.pos.domain.commons.Payment;
import hr.taltalix.pos.domain.commons.PaymentType;
import hr.taltalix.pos.domain.commons.ProtelPayment;
import hr.taltalix.pos.domain.commons.gsonHelper.AbstractDeserializator;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class PaymentDeserializator extends AbstractDeserializator<Payment> {

    @Override
    public Payment deserialize(final JsonElement element, final Type type, final JsonDeserializationContext context) throws JsonParseException {
        try {
            final JsonElement paymentType = element.getAsJsonObject().get(getItemName(Payment.class));
            // A field that is present but not a primitive, such as an object, makes getAsString
            // throw, which ends in the catch below.
            final String key = paymentType == null ? defaultIdentificator : paymentType.getAsString();
            final Class<? extends Payment> c = getItemRegistry().get(key);
            return gson.fromJson(element, c);
        } catch (Exception e) {
            // Every failure is rethrown as an unchecked RuntimeException carrying only the
            // original message.
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Builds a new map on each call; keys are enum names, so NFC maps to MobilePayment, and the
     * literal "none" is also accepted as a cash payment.
     */
    protected Map<String, Class<? extends Payment>> getItemRegistry() {
        return new HashMap<String, Class<? extends Payment>>() {{

            put(PaymentType.CASH.name(), CashPayment.class);
            put(PaymentType.CARD.name(), CardPayment.class);
            put(PaymentType.GUEST.name(), GuestPayment.class);
            put(PaymentType.AGENCY.name(), AgencyPayment.class);
            put(PaymentType.OPERA.name(), OperaPayment.class);
            put(PaymentType.ADDRESS.name(), AddressPayment.class);
            put(PaymentType.PROTEL.name(), ProtelPayment.class);
            put(PaymentType.PAYCARD.name(), PaycardPayment.class);
            put(PaymentType.NARUKVICA.name(), NarukvicaPayment.class);
            put(PaymentType.LOYALTY.name(), LoyaltyPayment.class);
            put(PaymentType.NFC.name(), MobilePayment.class);
            put("none", CashPayment.class);

        }};
    }

}
