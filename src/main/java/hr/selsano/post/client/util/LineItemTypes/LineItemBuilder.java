/*
 * Test helpers that turn concrete line items built from sample product data into Gson JSON trees,
 * plus a fluent holder for line-item field values. Each static serializer builds one line item
 * subclass, may adjust its paycard or product type, and converts it with a new Gson instance.
 * create() hands out a separate builder that shares no state with the serializers.
 */
package hr.selsano.post.client.util.LineItemTypes;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import hr.taltalix.pos.domain.commons.LineItem;
import hr.taltalix.pos.domain.commons.cardReader.TrackDataPassThrough;
import hr.taltalix.pos.domain.commons.cardReader.TrackDataStringWrapper;
import hr.selsano.post.client.util.ProductTypes.ProductDataTest;

import java.math.BigDecimal;

public class LineItemBuilder {
    
    /**
     * Each call returns a new builder, so values set on one never leak into another.
     */
    public static LineItemFieldsBuilder create(){
        return new LineItemFieldsBuilder();
    }
    
    public static JsonElement getRegularProductSerialized() {
        LineItem regularProductLineItem = new RegularProductLineItem(
                ProductDataTest.newRegularProduct());
        // Returns a JsonElement tree rather than a string, so callers can inspect it or pass it
        // straight to a deserializer.
        return new Gson().toJsonTree(regularProductLineItem);
    }

    public static JsonElement getPrepaidInProductSerialized() {
        LineItem prepaidProductLineItem = new PrepaidProductInLineItem(
                ProductDataTest.newPrepaidPay());
        // The card identifier goes into pass-through track data with empty strings on both sides,
        // so the serialized paycard is a nested object, not a plain string.
        TrackDataStringWrapper paycardId = new TrackDataStringWrapper(new TrackDataPassThrough("", "1222255a8a9", ""));
        prepaidProductLineItem.setPaycardId(paycardId);
        return new Gson().toJsonTree(prepaidProductLineItem);
    }

    public static JsonElement getUnknownProductTypeSerialized() {
        LineItem prepaidProductLineItem = new PrepaidProductOutLineItem(
                ProductDataTest.newPrepaid());
        // Sets the product type code to 5 after construction, so the JSON pairs a prepaid-out
        // object with that code; LineItemDeserializator resolves any code missing from its
        // registry to RegularProductLineItem.
        prepaidProductLineItem.setProductType(5);
        return new Gson().toJsonTree(prepaidProductLineItem);
    }
    
    /**
     * Every setter stores its argument and returns this, so calls chain as
     * create().setName(...).setPrice(...).
     */
    public static class LineItemFieldsBuilder {

        private Long id;
        private String name;
        private String identifier;
        private Double quantity;
        private Long costCenterId;
        private Long priceMenuId;
        private BigDecimal price;
        /**
         * Rates, totals and the ordinal start at zero, while the other fields stay null until set;
         * passing null to a setter replaces the default with null.
         */
        private BigDecimal ratePdv=BigDecimal.ZERO;
        private BigDecimal ratePpot=BigDecimal.ZERO;
        private BigDecimal total=BigDecimal.ZERO;
        private BigDecimal totalPdv=BigDecimal.ZERO;
        private BigDecimal totalPpot=BigDecimal.ZERO;
        private Integer ordinalNumber=0;
        private String paycardId;
        private Integer productType;

        public LineItemFieldsBuilder setId(Long id) {
            this.id = id;
            return this;
        }

        public LineItemFieldsBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public LineItemFieldsBuilder setIdentifier(String identifier) {
            this.identifier = identifier;
            return this;
        }

        public LineItemFieldsBuilder setQuantity(Double quantity) {
            this.quantity = quantity;
            return this;
        }

        public LineItemFieldsBuilder setCostCenterId(Long costCenterId) {
            this.costCenterId = costCenterId;
            return this;
        }

        public LineItemFieldsBuilder setPriceMenuId(Long priceMenuId) {
            this.priceMenuId = priceMenuId;
            return this;
        }

        public LineItemFieldsBuilder setPrice(BigDecimal price) {
            this.price = price;
            return this;
        }

        public LineItemFieldsBuilder setRatePdv(BigDecimal ratePdv) {
            this.ratePdv = ratePdv;
            return this;
        }

        public LineItemFieldsBuilder setRatePpot(BigDecimal ratePpot) {
            this.ratePpot = ratePpot;
            return this;
        }

        public LineItemFieldsBuilder setTotal(BigDecimal total) {
            this.total = total;
            return this;
        }

        public LineItemFieldsBuilder setTotalPdv(BigDecimal totalPdv) {
            this.totalPdv = totalPdv;
            return this;
        }

        public LineItemFieldsBuilder setTotalPpot(BigDecimal totalPpot) {
            this.totalPpot = totalPpot;
            return this;
        }

        public LineItemFieldsBuilder setOrdinalNumber(Integer ordinalNumber) {
            this.ordinalNumber = ordinalNumber;
            return this;
        }

        public LineItemFieldsBuilder setPaycardId(String paycardId) {
            this.paycardId = paycardId;
            return this;
        }

        public LineItemFieldsBuilder setProductType(Integer productType) {
            this.productType = productType;
            return this;
        }
    }
}
