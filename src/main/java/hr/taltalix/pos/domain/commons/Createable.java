/*
 * Turns a piece of input text into a new T.
 */
package hr.taltalix.pos.domain.commons;

public interface Createable<T> {

    T handleInputTextCreation(String inputText);

}
