/*
 * JPA entity for a named product group whose identifier column is required and unique, owning a
 * list of products that the Product side maps back through its productGroup field. Equality rests
 * on the concrete class, the superclass check and the identifier, while the hash uses the
 * identifier alone.
 */
package hr.taltalix.pos.domain.commons;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;

import java.util.List;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

@Entity
@Table(name = "PRODUCT_GROUP")
public class ProductGroup extends AbstractPersistentObject {

	public static final String IDENTIFIER = "IDENTIFIER";
	public static final String NAME       = "NAME";

	@Basic
	@Column(name = IDENTIFIER, nullable = false, unique = true)
	@NotNull
	@Size(min = 2)
	private String identifier;

	@Basic
	@Column(name = NAME, nullable = false)
	@NotNull
	@Size(min = 2)
	private String name;

	/**
	 * Cascade ALL carries persist, merge and remove on to the listed products, and the list starts
	 * empty rather than null.
	 */
	@OneToMany(cascade = CascadeType.ALL, mappedBy = "productGroup")
	private List<Product> products = Lists.newArrayList();

	public ProductGroup() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public List<Product> getProducts() {
		return products;
	}

	public void setProducts(List<Product> products) {
		this.products = products;
	}

	/**
	 * Appends to whatever list setProducts last stored, so a fixed-size or null list there makes
	 * this throw.
	 */
	public void addProduct(Product product) {
		List<Product> products = this.products;
		products.add(product);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// A subclass instance, or one the superclass check rejects, never equals this group even
		// when the identifier matches.
		if (o == null || getClass() != o.getClass() || !super.equals(o)) return false;

		ProductGroup that = (ProductGroup) o;

		return Objects.equal(this.identifier, that.identifier);
	}

	@Override
	public int hashCode() {
		// Hashes only the identifier, which equal objects share, so equals and hashCode stay
		// consistent, and a null identifier hashes without error.
		return Objects.hashCode(identifier);
	}

	@Override
	public String toString() {
		// Shows the name, so this returns null when no name is set.
		return name;
	}

}
