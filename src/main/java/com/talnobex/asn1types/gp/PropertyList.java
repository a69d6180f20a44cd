/*
 * Carries a list of Property values under context tag 1 at position 0. The nested
 * PropertyListDefiner, named by @ASN1DefinedBy, reports Property as the element type of that list,
 * and setProperties returns this for chaining.
 */
package com.talnobex.asn1types.gp;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1DefinedBy;
import com.velvefen.pcd.util.asn1.ASN1Definer;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.ASN1Type;
import com.velvefen.pcd.util.asn1.Position;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.List;

/**

PropertyList ::= SET OF Property
Property.Tag=0A
*/
@ASN1Tag(_class = ASN1Class.CONTEXT, value = 1)
@ASN1Type
public class PropertyList extends ASN1Encodable {

	@ASN1DefinedBy(PropertyListDefiner.class)
	@Position(0)
	private List<Property> properties; // SET_OF Property

	public List<Property> getProperties() {
		return properties;
	}
	
	public class PropertyListDefiner implements ASN1Definer {

		private PropertyListDefiner() {
		}

		/**
		 * Ignores its field argument and always answers Property.class.
		 */
		@Override
		public Type getFieldType(Field f) {
			
			return Property.class;
		}
	}

	public PropertyList setProperties(List<Property> properties) {
		this.properties = properties;
		
		return this;
	}
}
