package hr.taltalix.pos.domain.commons.exclude;

/**
 * Exclude allways should be used to mark fields in Advanced Dialogs that should not be in database. Whenever this field is added to some other model (defaultModel, modelWithNewId) this field SHOULD be placed on first place. 
 * 
 *
 */
public class ExcludeAllways implements Excludeable {

}
