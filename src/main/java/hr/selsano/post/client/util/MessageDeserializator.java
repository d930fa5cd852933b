/*
 * Gson deserializer that chooses the concrete Message subclass from the numeric status code in the
 * JSON, then lets the inherited gson instance build that class from the same element.
 */
package hr.selsano.post.client.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import hr.taltalix.pos.domain.commons.Message;
import hr.taltalix.pos.domain.commons.gsonHelper.AbstractDeserializator;
import hr.taltalix.pos.domain.commons.messageTypes.MessageStatusBadRequest;
import hr.taltalix.pos.domain.commons.messageTypes.MessageStatusOk;
import hr.taltalix.pos.domain.commons.messageTypes.MessageStatusRedirect;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class MessageDeserializator extends AbstractDeserializator<Message> {

    @Override
    public Message deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
        try {
            int code = element.getAsJsonObject().get(getItemName(Message.class)).getAsInt();
            Integer key = getStatusGroup(code);
            Class<? extends Message> c = getItemRegistry().get(key);

            return gson.fromJson(element, c);

        } catch (Exception e) {
            // Any failure, such as a missing or non-numeric code field, surfaces as an unchecked
            // RuntimeException holding only the original message.
            throw new RuntimeException(e.getMessage());
        }
    }


    protected Map<Integer, Class<? extends Message>> getItemRegistry() {
        return new HashMap<Integer, Class<? extends Message>>() {{
            put(200, MessageStatusOk.class);
            put(300, MessageStatusRedirect.class);
            put(400, MessageStatusBadRequest.class);
        }};
    }

    private Integer getStatusGroup(Integer code) {
        // Integer division keeps the hundreds group: 404 gives 400 and MessageStatusBadRequest,
        // while 503 gives 500, which is unregistered, so it falls back to 200 and MessageStatusOk.
        Integer updatedCode = (code/100)*100;
        if(getItemRegistry().containsKey(updatedCode)) {
            return updatedCode;
        }else {
            return 200;
        }
    }
}
