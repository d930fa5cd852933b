/*
 * Declares an empty class with no fields or methods.
 */
package hr.taltalix.pos.domain.commons.test;

public class ProductGroupDT {

}
