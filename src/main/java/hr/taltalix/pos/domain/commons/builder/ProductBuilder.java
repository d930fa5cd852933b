/*
 * Fluent builder for Product: the static create() hands out a fresh ProductFieldsBuilder, each
 * setter stores one value and returns the same builder for chaining, and the inner create() passes
 * the collected values to the Product constructor. A builder can be reused, since create() reads
 * its fields without resetting them, so two calls give two products with the same values.
 */
package hr.taltalix.pos.domain.commons.builder;

import hr.taltalix.pos.domain.commons.Product;
import hr.taltalix.pos.domain.commons.ProductGroup;

import java.math.BigDecimal;

public class ProductBuilder {

	public ProductBuilder() {
	}

	public static ProductFieldsBuilder create() {
		return new ProductFieldsBuilder();
	}

	/**
	 * Holds the values between setter calls; any field that is not set stays null, except the
	 * three amounts.
	 */
	public static class ProductFieldsBuilder {

		private Integer id;
		private String sifra;
		private String naziv;
		private Long mjestoTroskaId;
		private Long nacinPotrosnjeId;
		private BigDecimal pc;
		private BigDecimal pdv;
		private BigDecimal ppot;
		private ProductGroup productGroup;
		private Integer productTypeFlag;

		/**
		 * Starts the three amounts at zero, so a product built without them gets BigDecimal.ZERO
		 * rather than null; passing null to a setter still overrides this.
		 */
		public ProductFieldsBuilder() {
			pc = BigDecimal.ZERO;
			pdv = BigDecimal.ZERO;
			ppot = BigDecimal.ZERO;
		}

		public ProductFieldsBuilder setId(Integer id) {
			this.id = id;
			return this;
		}

		public ProductFieldsBuilder setSifra(String sifra) {
			this.sifra = sifra;
			return this;
		}

		public ProductFieldsBuilder setNaziv(String naziv) {
			this.naziv = naziv;
			return this;
		}

		public ProductFieldsBuilder setMjestoTroskaId(Long mjestoTroskaId) {
			this.mjestoTroskaId = mjestoTroskaId;
			return this;
		}

		public ProductFieldsBuilder setNacinPotrosnjeId(Long nacinPotrosnjeId) {
			this.nacinPotrosnjeId = nacinPotrosnjeId;
			return this;
		}

		public ProductFieldsBuilder setPc(BigDecimal pc) {
			this.pc = pc;
			return this;
		}

		public ProductFieldsBuilder setPdv(BigDecimal pdv) {
			this.pdv = pdv;
			return this;
		}

		public ProductFieldsBuilder setPpot(BigDecimal ppot) {
			this.ppot = ppot;
			return this;
		}

		public ProductFieldsBuilder setProductGroup(ProductGroup productGroup) {
			this.productGroup = productGroup;
			return this;
		}

		public ProductFieldsBuilder setProductTypeFlag(Integer productTypeFlag) {
			this.productTypeFlag = productTypeFlag;
			return this;
		}

		public Product create() {
			// The argument order here must match the Product constructor; the last argument is
			// always false, and an unset group or type flag goes through as null.
			return new Product(sifra, naziv, pc, pdv, ppot, mjestoTroskaId, nacinPotrosnjeId, productGroup, productTypeFlag, false);
		}

	}

}
