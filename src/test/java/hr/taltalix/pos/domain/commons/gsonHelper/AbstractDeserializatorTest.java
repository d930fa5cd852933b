/*
 * Checks how AbstractDeserializator finds the JSON key that names a type, how its serialize writes
 * the payment type under that key, and how PaymentDeserializator reads a card payment. Key
 * expectations are given per class: several domain bases yield their own key, while MobilePayment
 * yields "none".
 */
package hr.taltalix.pos.domain.commons.gsonHelper;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import hr.selsano.post.client.util.PaymentDeserializator;
import hr.taltalix.pos.domain.commons.AbstractItem;
import hr.taltalix.pos.domain.commons.CardPayment;
import hr.taltalix.pos.domain.commons.Message;
import hr.taltalix.pos.domain.commons.MobilePayment;
import hr.taltalix.pos.domain.commons.Payment;
import hr.taltalix.pos.domain.commons.Product;
import hr.taltalix.pos.domain.commons.ProductGrid;

import java.lang.reflect.Type;

import org.junit.Test;

public class AbstractDeserializatorTest {

    /**
     * Test subclass whose deserialize always reads the JSON as MobilePayment with the inherited
     * gson, whatever type is asked for. It never reads the context, so null is passed for it.
     */
    private final AbstractDeserializator<Payment> deserializator = new AbstractDeserializator<Payment>() {
        @Override
        public Payment deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            return gson.fromJson(json, MobilePayment.class);
        }
    };

    @Test
    public void theTypeKeyIsTheMarkedFieldDeclaredInTheBaseClass() {
        assertEquals("paymentType", deserializator.getItemName(Payment.class));
        assertEquals("productType", deserializator.getItemName(Product.class));
        assertEquals("productType", deserializator.getItemName(AbstractItem.class));
        assertEquals("identifier", deserializator.getItemName(Message.class));
        assertEquals("type", deserializator.getItemName(ProductGrid.class));
        assertEquals("none", deserializator.getItemName(MobilePayment.class));
    }

    @Test
    public void aSerialisedPaymentCarriesItsTypeUnderThatKey() {
        // Built with "CASH", yet expected to serialize as "NFC" under the paymentType key and to
        // read back with that same type.
        JsonElement json = deserializator.serialize(new MobilePayment("CASH", "42"), Payment.class, null);
        assertEquals("NFC", json.getAsJsonObject().get(deserializator.getItemName(Payment.class)).getAsString());
        assertEquals("NFC", deserializator.deserialize(json, Payment.class, null).getPaymentType());
    }

    @Test
    public void aCardPaymentKeepsItsSixteenDigitCardNumber() {
        // The card number 4111111111111111 is above the int maximum of 2147483647, so it must be
        // read as a long with all sixteen digits.
        JsonElement json = JsonParser.parseString("{\"paymentType\":\"CARD\",\"cardNumber\":4111111111111111}");
        CardPayment payment = (CardPayment) new PaymentDeserializator().deserialize(json, Payment.class, null);
        assertEquals(Long.valueOf(4111111111111111L), payment.getCardNumber());
    }
}
