/*
 * Base for entities keyed by a Long id, which serves both as the JPA identifier and as the JSON
 * key id. Equality and hashing depend on that id alone.
 */
package hr.taltalix.pos.domain.commons;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import javax.persistence.Id;

public abstract class AbstractPersistentObject implements Serializable {

    public static final String ID_NAME = "id";

    @Id
    @SerializedName(ID_NAME)
    protected Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AbstractPersistentObject that = (AbstractPersistentObject) o;
        // Two objects without an id are equal only when they are the same instance, so unsaved
        // entities never merge. Assigning an id changes the hash, which affects any hashed
        // collection already holding the object.
        return id != null && id.equals(that.id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
