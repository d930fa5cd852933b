/*
 * Collects product fields through chained setters and then builds one of three Product types from
 * them. Each setter stores its value and returns the same builder, so calls can be chained, for
 * example ProductBuilder.create().setNaziv(n).setPc(p).createRegular(). The three create methods
 * pass the same stored values and a trailing false, differing only in the class they construct. A
 * builder can be reused to make several products from the same values.
 */
package hr.selsano.post.client.util.ProductTypes;

import hr.taltalix.pos.domain.commons.Product;

import java.math.BigDecimal;

public class ProductBuilder {

	public static class ProductFieldsBuilder {

		private Integer id;
		private Long mjestoTroskaId;
		private Long nacinPotrosnjeId;
		/**
		 * pc, pdv and ppot start at zero, so a product built without setting them gets
		 * BigDecimal.ZERO rather than null. The remaining fields stay null until set.
		 */
		private BigDecimal pc = BigDecimal.ZERO;
		private BigDecimal pdv = BigDecimal.ZERO;
		private BigDecimal ppot = BigDecimal.ZERO;
		private ProductGroup productGroup;
		private String sifra;
		private String naziv;
		private Integer productTypeFlag;

		public ProductFieldsBuilder setId(final Integer id) {
			this.id = id;
			return this;
		}

		public ProductFieldsBuilder setSifra(final String sifra) {
			this.sifra = sifra;
			return this;
		}

		public ProductFieldsBuilder setNaziv(final String naziv) {
			this.naziv = naziv;
			return this;
		}

		public ProductFieldsBuilder setMjestoTroskaId(final Long mjestoTroskaId) {
			this.mjestoTroskaId = mjestoTroskaId;
			return this;
		}

		public ProductFieldsBuilder setNacinPotrosnjeId(
				final Long nacinPotrosnjeId) {
			this.nacinPotrosnjeId = nacinPotrosnjeId;
			return this;
		}

		public ProductFieldsBuilder setPc(final BigDecimal pc) {
			this.pc = pc;
			return this;
		}

		public ProductFieldsBuilder setPdv(final BigDecimal pdv) {
			this.pdv = pdv;
			return this;
		}

		public ProductFieldsBuilder setPpot(final BigDecimal ppot) {
			this.ppot = ppot;
			return this;
		}

		public ProductFieldsBuilder setProductGroup(
				final ProductGroup productGroup) {
			this.productGroup = productGroup;
			return this;
		}

		public ProductFieldsBuilder setProductTypeFlag(
				final Integer productTypeFlag) {
			this.productTypeFlag = productTypeFlag;
			return this;
		}

		/**
		 * The trailing false matches the separatePrintFlag position in the PrepaidProductIn and
		 * PrepaidProductOut constructors, and all three create methods pass it the same way.
		 */
		public Product createRegular() {
			return new RegularProduct(sifra, naziv, pc, pdv, ppot,
					mjestoTroskaId, nacinPotrosnjeId, productTypeFlag, false);
		}

		public Product createPrepaidOut() {
			return new PrepaidProductOut(sifra, naziv, pc, pdv, ppot,
					mjestoTroskaId, nacinPotrosnjeId, productTypeFlag, false);
		}

		public Product createPrepaidIn() {
			return new PrepaidProductIn(sifra, naziv, pc, pdv, ppot,
					mjestoTroskaId, nacinPotrosnjeId, productTypeFlag, false);
		}
	}

	/**
	 * Each call returns a fresh builder, so values set on one builder never carry over to another.
	 */
	public static ProductFieldsBuilder create() {
		return new ProductFieldsBuilder();
	}

}
