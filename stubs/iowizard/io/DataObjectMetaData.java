/*
 * Stand-in for the iowizard import wizard library, which no registry serves here. Written from
 * its callers in xcnf.core.view.importer.wizard; only the members they use.
 */
package iowizard.io;

import java.io.Serializable;

import org.apache.commons.collections4.Transformer;

/**
 * Describes the target attributes of an import. Only count and names are required; the rest have
 * plain defaults.
 */
public interface DataObjectMetaData extends Serializable {

	int getAttributeCount();

	String getAttributeName(int attributeIndex);

	default String getAttributeLabel(int attributeIndex) {
		return getAttributeName(attributeIndex);
	}

	default Class<?> getAttributeClass(int attributeIndex) {
		return String.class;
	}

	default boolean isMandatory(int attributeIndex) {
		return false;
	}

	/**
	 * Converts a source value to the attribute's type; null leaves it as read.
	 */
	default Transformer<Object, Object> getTransformer(int attributeIndex) {
		return null;
	}
}
