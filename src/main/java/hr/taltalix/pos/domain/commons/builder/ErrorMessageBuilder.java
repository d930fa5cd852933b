/*
 * Declares an empty builder class with no fields or methods.
 */
package hr.taltalix.pos.domain.commons.builder;

public class ErrorMessageBuilder {

}
