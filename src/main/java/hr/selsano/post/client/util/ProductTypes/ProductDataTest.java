/*
 * Static factory methods that build fixed Product instances for tests and previews. Each one runs
 * its own ProductBuilder.create() chain, sets the fields, and finishes with the create method that
 * matches the type flag it set (createRegular, createPrepaidOut or createPrepaidIn). Overloads
 * that take a ProductGroup attach it to the product; the others leave the group unset. The two
 * Observable helpers wrap product lists built by these factories, so tests can feed them to
 * reactive code.
 */
package hr.selsano.post.client.util.ProductTypes;

import com.google.common.collect.Lists;

import hr.taltalix.pos.domain.commons.Product;
import hr.taltalix.pos.domain.commons.gsonHelper.AbstractDeserializator;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import rx.Observable;

public class ProductDataTest {

    /**
     * Builds the same product as the no-argument overload (REGULAR flag, price 10.0, code "asd")
     * but also attaches the given group, so it can appear inside a menu grid.
     */
    public static Product newRegularProduct(ProductGroup menu) {
        Product product = ProductBuilder.create().setId(1).setProductGroup(menu).setProductTypeFlag(
                AbstractDeserializator.ProductTypeEnum.REGULAR.getProductTypeCode()).setNaziv("Pivo").setSifra("asd").setPc(BigDecimal.valueOf(10.0)).createRegular();
        return product;
    }

    public static Product newRegularProduct() {
        Product product = ProductBuilder.create().setId(1).setProductTypeFlag(
                AbstractDeserializator.ProductTypeEnum.REGULAR.getProductTypeCode()).setNaziv("Pivo").setSifra("asd").setPc(BigDecimal.valueOf(10.0)).createRegular();
        return product;
    }

    /**
     * Observable.just emits the whole list as a single item and then completes, so a subscriber
     * receives exactly one List holding one element.
     */
    public static Observable<List<Product>> createObservableSingleRowList() {
        return Observable.just(Arrays.asList(newPivoOsijecko()));
    }

    /**
     * Emits one List of three products in a fixed order (newPivoOsijecko, newSok,
     * newAmaroRamazzoti), so tests can check row order and count.
     */
    public static Observable<List<Product>> createObservableMultiRowsList() {
        return Observable.just(Arrays.asList(newPivoOsijecko(), newSok(), newAmaroRamazzoti()));
    }

    /**
     * Uses Guava's Lists.newArrayList rather than Arrays.asList, which gives a resizable list;
     * callers can add more products to it.
     */
    public static List<Product> newProductsTest(ProductGroup productGroup) {
        List<Product> products = Lists.newArrayList();
        Product newProduct = newPivo(productGroup);
        products.add(newProduct);
        return products;
    }

    /**
     * The REGULAR flag is set explicitly and paired with createRegular, so the flag and the built
     * type agree, as ProductDeserializator expects when it reads the code back.
     */
    public static Product newPivo(ProductGroup productGroup) {
        Product product = ProductBuilder.create().setId(1).setNaziv("Pivo").setSifra("001").setPc(BigDecimal.valueOf(13.0)).
                setPdv(BigDecimal.valueOf(23.0)).setPpot(BigDecimal.valueOf(3.0)).setMjestoTroskaId(1L).setNacinPotrosnjeId(1L).
                setProductGroup(productGroup).setProductTypeFlag(AbstractDeserializator.ProductTypeEnum.REGULAR.getProductTypeCode()).createRegular();
        return product;
    }

    /**
     * Uses the same field values as newPivo, but with the PREPAID_OUT flag and createPrepaidOut;
     * the flag code decides the subclass when the product is deserialized again.
     */
    public static Product newPrepaid(ProductGroup productGroup){
        Product product = ProductBuilder.create().setId(1).setNaziv("Pivo").setSifra("001").setPc(BigDecimal.valueOf(13.0)).
                setPdv(BigDecimal.valueOf(23.0)).setPpot(BigDecimal.valueOf(3.0)).setMjestoTroskaId(1L).setNacinPotrosnjeId(1L).
                setProductGroup(productGroup).setProductTypeFlag(AbstractDeserializator.ProductTypeEnum.PREPAID_OUT.getProductTypeCode()).createPrepaidOut();
        return product;
    }

    /**
     * Leaves out setPc, setPdv, setPpot and the group, so those fields keep whatever
     * ProductBuilder starts with.
     */
    public static Product newPrepaid(){
        Product product = ProductBuilder.create().setId(1).setNaziv("PrepaidOut").setSifra("001").setMjestoTroskaId(1L).setNacinPotrosnjeId(1L).
                setProductTypeFlag(AbstractDeserializator.ProductTypeEnum.PREPAID_OUT.getProductTypeCode()).createPrepaidOut();
        return product;
    }

    /**
     * Mirrors newPrepaid but uses the PREPAID_IN code and createPrepaidIn. That code deserializes
     * to PrepaidProductIn.
     */
    public static Product newPrepaidPay(ProductGroup productGroup){
        Product product = ProductBuilder.create().setId(1).setNaziv("Pivo").setSifra("001").setPc(BigDecimal.valueOf(13.0)).
                setPdv(BigDecimal.valueOf(23.0)).setPpot(BigDecimal.valueOf(3.0)).setMjestoTroskaId(1L).setNacinPotrosnjeId(1L).
                setProductGroup(productGroup).setProductTypeFlag(AbstractDeserializator.ProductTypeEnum.PREPAID_IN.getProductTypeCode()).createPrepaidIn();
        return product;
    }

    /**
     * A minimal PREPAID_IN product with no price fields or group set.
     */
    public static Product newPrepaidPay(){
        Product product = ProductBuilder.create().setId(1).setNaziv("PrepaidIn").setSifra("001").setMjestoTroskaId(1L).setNacinPotrosnjeId(1L).
                setProductTypeFlag(AbstractDeserializator.ProductTypeEnum.PREPAID_IN.getProductTypeCode()).createPrepaidIn();
        return product;
    }

    /**
     * Sets no type flag, so the stored code is whatever ProductBuilder starts with; only
     * createRegular fixes the Java type.
     */
    public static Product newKava(ProductGroup productGroup) {
        Product product = ProductBuilder.create().setId(2).setNaziv("Kava").setSifra("002").setPc(BigDecimal.valueOf(7)).
                setPdv(BigDecimal.valueOf(2.0)).setPpot(BigDecimal.valueOf(1.0)).setMjestoTroskaId(1L).setNacinPotrosnjeId(1L).
                setProductGroup(productGroup).createRegular();
        return product;
    }

    /**
     * Like the other catalogue factories below, this one sets no group and no type flag. It
     * differs only in its id, name, code and the three BigDecimal amounts.
     */
    public static Product newSok() {
        Product product = ProductBuilder.create().setId(3).setNaziv("Sok").setSifra("003").setPc(BigDecimal.valueOf(10.0)).
                setPdv(BigDecimal.valueOf(22.0)).setPpot(BigDecimal.valueOf(0.0)).setMjestoTroskaId(1L).setNacinPotrosnjeId(1L).
                createRegular();
        return product;
    }

    public static Product newVinoMalvazija() {
        Product product = ProductBuilder.create().setId(4).setNaziv("VINO MALVAZIJA").setSifra("700005").setPc(BigDecimal.valueOf(12.0)).
                setPdv(BigDecimal.valueOf(25.0)).setPpot(BigDecimal.valueOf(0.0)).setMjestoTroskaId(1L).setNacinPotrosnjeId(1L).
                createRegular();
        return product;
    }

    public static Product newBlatinaBarrique() {
        Product product = ProductBuilder.create().setId(5).setNaziv("BLATINA BARRIQUE 0,7").setSifra("705071").setPc(BigDecimal.valueOf(13.0)).
                setPdv(BigDecimal.valueOf(22.0)).setPpot(BigDecimal.valueOf(3.0)).setMjestoTroskaId(1L).setNacinPotrosnjeId(1L).
                createRegular();
        return product;
    }

    public static Product newAmaroRamazzoti() {
        Product product = ProductBuilder.create().setId(5).setNaziv("AMARO RAMAZZOTTI 0,03").setSifra("755047").setPc(BigDecimal.valueOf(43.0)).
                setPdv(BigDecimal.valueOf(22.0)).setPpot(BigDecimal.valueOf(3.0)).setMjestoTroskaId(1L).setNacinPotrosnjeId(1L).
                createRegular();
        return product;
    }

    public static Product newComibaLanceros() {
        Product product = ProductBuilder.create().setId(5).setNaziv("COMIBA LANCEROS").setSifra("400079").setPc(BigDecimal.valueOf(14.0)).
                setPdv(BigDecimal.valueOf(25.0)).setPpot(BigDecimal.valueOf(3.0)).setMjestoTroskaId(1L).setNacinPotrosnjeId(1L).
                createRegular();
        return product;
    }

    public static Product newProbniProizvod() {
        Product product = ProductBuilder.create().setId(7).setNaziv("PROBNI PROIZVOD").setSifra("4001254").setPc(BigDecimal.valueOf(22.0)).
                setPdv(BigDecimal.valueOf(23.0)).setPpot(BigDecimal.valueOf(0.0)).setMjestoTroskaId(1L).setNacinPotrosnjeId(1L).
                createRegular();
        return product;
    }

    /**
     * Used by both Observable helpers, as the only row in the single-row list and as the first row
     * in the multi-row list.
     */
    public static Product newPivoOsijecko() {
        Product product = ProductBuilder.create().setId(7).setNaziv("PIVO 0,5 TOČ").setSifra("710006").setPc(BigDecimal.valueOf(12.0)).
                setPdv(BigDecimal.valueOf(13.0)).setPpot(BigDecimal.valueOf(3.0)).setMjestoTroskaId(1L).setNacinPotrosnjeId(1L).
                createRegular();
        return product;
    }

}
