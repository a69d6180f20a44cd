/*
 * Carries a list of Option values under context tag 0, described in the field's comment as a SET
 * OF. The nested OptionsDefiner is named by @ASN1DefinedBy on that list and reports Option as the
 * element type.
 */
package com.talnobex.asn1types.gp;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1DefinedBy;
import com.velvefen.pcd.util.asn1.ASN1Definer;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.ASN1Type;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.List;

@ASN1Tag(_class = ASN1Class.CONTEXT, value = 0)
@ASN1Type
public class OptionList extends ASN1Encodable {

	@ASN1DefinedBy(OptionsDefiner.class)
	List<Option> optionalApis; // SET_OF Option
	
	public List<Option> getOptionalApis() {
		return optionalApis;
	}

	public void setOptionalApis(List<Option> optionalApis) {
		this.optionalApis = optionalApis;
	}

	public class OptionsDefiner implements ASN1Definer {

		private OptionsDefiner() {
		}

		/**
		 * Ignores the field passed in and always answers Option.class.
		 */
		@Override
		public Type getFieldType(Field field) {
			return Option.class;
		}
	}

}
