/*
 * Test fixtures that build sample products through ProductBuilder with fixed names, codes and
 * amounts, plus helpers that wrap such products in lists and in RxJava Observables. Every call
 * builds new Product instances, so one test can change its products without affecting another.
 * Only the Pivo and Kava factories take a product group; the others leave it null.
 */
package hr.taltalix.pos.domain.commons.test;

import com.google.common.collect.Lists;

import hr.taltalix.pos.domain.commons.Product;
import hr.taltalix.pos.domain.commons.ProductGroup;
import hr.taltalix.pos.domain.commons.builder.ProductBuilder;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import rx.Observable;

public class ProductDataTest {

	/**
	 * Observable.just emits the whole list as one item and then completes, so a subscriber
	 * receives a single list of one product.
	 */
	public static Observable<List<Product>> createObservableSingleRowList() {
		// Arrays.asList gives a fixed-size list, so add or remove on it throws
		// UnsupportedOperationException.
		final List<Product> products = Arrays.asList(newPivoOsijecko());
		return Observable.just(products);
	}

	/**
	 * Same single emission, here of a list holding three products in this order.
	 */
	public static Observable<List<Product>> createObservableMultiRowsList() {
		final List<Product> products = Arrays.asList(newPivoOsijecko(), newSok(), newAmaroRamazzoti());
		return Observable.just(products);
	}

	/**
	 * Returns a growable list holding one Pivo assigned to the given group.
	 */
	public static List<Product> newProductsTest(final ProductGroup productGroup) {
		final List<Product> product = Lists.newArrayList();
		product.add(newPivo(productGroup));
		return product;
	}

	/**
	 * BigDecimal.valueOf(13.0) goes through Double.toString, giving 13.0 with scale 1.
	 */
	public static Product newPivo(final ProductGroup productGroup) {
		final Product pivo = ProductBuilder.create()
			.setId(1)
			.setNaziv("Pivo")
			.setSifra("001")
			.setPc(BigDecimal.valueOf(13.0))
			.setPdv(BigDecimal.valueOf(23.0))
			.setPpot(BigDecimal.valueOf(3.0))
			.setMjestoTroskaId(1L)
			.setNacinPotrosnjeId(1L)
			.setProductGroup(productGroup)
			.create();
		return pivo;
	}

	/**
	 * BigDecimal.valueOf(7) here gives scale 0, so this price of 7 is not equal to 7.0 under
	 * BigDecimal.equals, though compareTo treats them as the same value.
	 */
	public static Product newKava(final ProductGroup productGroup) {
		final Product kava = ProductBuilder.create()
			.setId(2)
			.setNaziv("Kava")
			.setSifra("002")
			.setPc(BigDecimal.valueOf(7))
			.setPdv(BigDecimal.valueOf(2.0))
			.setPpot(BigDecimal.valueOf(1.0))
			.setMjestoTroskaId(1L)
			.setNacinPotrosnjeId(1L)
			.setProductGroup(productGroup)
			.create();
		return kava;
	}

	/**
	 * Built without a group, so the product's group is null; no fixture here sets the type flag,
	 * which therefore reaches Product as null.
	 */
	public static Product newSok() {
		final Product sok = ProductBuilder.create()
			.setId(3)
			.setNaziv("Sok")
			.setSifra("003")
			.setPc(BigDecimal.valueOf(10.0))
			.setPdv(BigDecimal.valueOf(22.0))
			.setPpot(BigDecimal.valueOf(0.0))
			.setMjestoTroskaId(1L)
			.setNacinPotrosnjeId(1L)
			.create();
		return sok;
	}

	/**
	 * BigDecimal.valueOf(0.0) becomes 0.0 with scale 1, which BigDecimal.equals does not match to
	 * BigDecimal.ZERO.
	 */
	public static Product newVinoMalvazija() {
		final Product vinoMalvazija = ProductBuilder.create()
			.setId(4)
			.setNaziv("VINO MALVAZIJA")
			.setSifra("700005")
			.setPc(BigDecimal.valueOf(12.0))
			.setPdv(BigDecimal.valueOf(25.0))
			.setPpot(BigDecimal.valueOf(0.0))
			.setMjestoTroskaId(1L)
			.setNacinPotrosnjeId(1L)
			.create();
		return vinoMalvazija;
	}

	public static Product newBlatinaBarrique() {
		final Product blatinaBarrique = ProductBuilder.create()
			.setId(5)
			.setNaziv("BLATINA BARRIQUE 0,7")
			.setSifra("705071")
			.setPc(BigDecimal.valueOf(13.0))
			.setPdv(BigDecimal.valueOf(22.0))
			.setPpot(BigDecimal.valueOf(3.0))
			.setMjestoTroskaId(1L)
			.setNacinPotrosnjeId(1L)
			.create();
		return blatinaBarrique;
	}

	public static Product newAmaroRamazzoti() {
		final Product amaroRamazzoti = ProductBuilder.create()
			.setId(5)
			.setNaziv("AMARO RAMAZZOTTI 0,03")
			.setSifra("755047")
			.setPc(BigDecimal.valueOf(43.0))
			.setPdv(BigDecimal.valueOf(22.0))
			.setPpot(BigDecimal.valueOf(3.0))
			.setMjestoTroskaId(1L)
			.setNacinPotrosnjeId(1L)
			.create();
		return amaroRamazzoti;
	}

	public static Product newComibaLanceros() {
		final Product artikal = ProductBuilder.create()
			.setId(5)
			.setNaziv("COMIBA LANCEROS")
			.setSifra("400079")
			.setPc(BigDecimal.valueOf(14.0))
			.setPdv(BigDecimal.valueOf(25.0))
			.setPpot(BigDecimal.valueOf(3.0))
			.setMjestoTroskaId(1L)
			.setNacinPotrosnjeId(1L)
			.create();
		return artikal;
	}

	public static Product newProbniProizvod() {
		final Product artikal = ProductBuilder.create()
			.setId(7)
			.setNaziv("PROBNI PROIZVOD")
			.setSifra("4001254")
			.setPc(BigDecimal.valueOf(22.0))
			.setPdv(BigDecimal.valueOf(23.0))
			.setPpot(BigDecimal.valueOf(0.0))
			.setMjestoTroskaId(1L)
			.setNacinPotrosnjeId(1L)
			.create();
		return artikal;
	}

	/**
	 * Both Observable helpers above use this product, so changing its values changes what they
	 * emit.
	 */
	public static Product newPivoOsijecko() {
		final Product artikal = ProductBuilder.create()
			.setId(7)
			.setNaziv("PIVO 0,5 TO\u00c4\u015a")
			.setSifra("710006")
			.setPc(BigDecimal.valueOf(12.0))
			.setPdv(BigDecimal.valueOf(13.0))
			.setPpot(BigDecimal.valueOf(3.0))
			.setMjestoTroskaId(1L)
			.setNacinPotrosnjeId(1L)
			.create();
		return artikal;
	}

}
