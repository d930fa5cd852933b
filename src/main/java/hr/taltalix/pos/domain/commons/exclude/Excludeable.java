package hr.taltalix.pos.domain.commons.exclude;

/**
 * Each field that has type that implements Excludeable will be excluded from dialog model. Fields exclusion have purpose to keep dialog translatable
 * , becouse valid dialog model (not parametric dialog) is used for defining screen on backend side
 * 
 *
 */
public interface Excludeable {

}
