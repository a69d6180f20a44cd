/*
 * Static reflection helpers over annotated ASN.1 classes: they choose which fields take part in
 * encoding and in what order, name elements, and render values as ASN.1-style text. allASN1Fields
 * sets the field order used both by the rendering here and by the sequence encoder, so changing
 * that order changes encodings. toString builds a one-line value notation, and toStringIndented
 * reflows it at braces and semicolons.
 */
package com.velvefen.pcd.util.asn1;

import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public abstract class ASN1Object
{
	// -----------------------------------------------------------------------
	// Meta-information utilities
	// -----------------------------------------------------------------------

	public static void allASN1Fields(List<Field> result, Class<?> clazz) {
		// In a class marked Explicit, only fields marked Encode are included.
		final boolean explicit = clazz.isAnnotationPresent(Explicit.class);

		final int fieldCount = clazz.getDeclaredFields().length;
		// The array is indexed by Position value, so a position must be below this class's
		// declared field count. When two fields share a position, only the later one is kept.
		final Field[] fieldsWithPosition = new Field[fieldCount];

		final Class superClass = clazz.getSuperclass();
		if (superClass != null && superClass != ASN1Encodable.class) {
			// Superclass fields come first, and the walk stops at ASN1Encodable so its formatting
			// fields never join.
			allASN1Fields(result, superClass);
		}

		for (Field field : clazz.getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers())
					&& !Modifier.isTransient(field.getModifiers())
					&& !field.isAnnotationPresent(ASN1Transient.class)
					&& !(explicit && !field.isAnnotationPresent(Encode.class))) {
				if (field.isAnnotationPresent(Position.class)) {
					fieldsWithPosition[field.getAnnotation(Position.class)
							.value()] = field;
				} else {
					result.add(field);
				}
				// Made accessible here so that later field.get calls, in getField and in the
				// sequence encoder, succeed on private fields.
				field.setAccessible(true);
			}
		}

		// Positioned fields follow all unpositioned ones, in index order: field a with no Position
		// and field b with @Position(0) give the order a, b.
		for (int i = 0; i < fieldCount; i++) {
			final Field field = fieldsWithPosition[i];
			if (field != null)
				result.add(field);
		}
	}

	public static String getElementName(Object o) {
		if (o instanceof AnnotatedElement) {
			// An ASN1Name annotation overrides the class or field name. Any other object without
			// one gives null.
			ASN1Name name = ((AnnotatedElement) o).getAnnotation(ASN1Name.class);
			if (name != null)
				return name.value();
		}

		if (o instanceof Class) {
			return ((Class) o).getSimpleName();
		} else if (o instanceof Field) {
			return ((Field) o).getName();
		}

		return null;
	}

	public static Object getField(Object object, Field field) {
		try {
			return field.get(object);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public static Iterable<Field> allASN1Fields(Class<?> clazz) {
		List<Field> result = new ArrayList<Field>();
		allASN1Fields(result, clazz);
		return result;
	}

	/**
	 * Serves ASN1Type wrappers, which must have exactly one field after the filtering above. Zero
	 * fields or several fields throw.
	 */
	public static Field getSingleField(Class<?> clazz) {
		Iterable<Field> fields = allASN1Fields(clazz);
		Field result = null;
		for (Field field : fields) {
			if (result == null)
				result = field;
			else
				throw new IllegalArgumentException(String.format(
						"Class %s has more than one field", clazz));
		}
		if (result == null)
			throw new IllegalArgumentException(String.format(
					"Class %s has no field", clazz));
		return result;
	}

	/**
	 * Renders a value on one line: numbers, OIDs and NULL through their own toString, octets as
	 * 'hex'H, bit strings as 'bits'B, and tagged objects as the tag followed by the inner value.
	 */
	public static String toString(Object o) {
		if (o == null)
			return "null";

		final Class<?> clazz = o.getClass();
		if (o instanceof BigInteger || o instanceof Integer
				|| o instanceof Long || o instanceof Short
				|| o instanceof Byte || o instanceof ASN1Oid
				|| o instanceof ASN1NULL) {
			return o.toString();
		} else if (o instanceof byte[]) {
			return "'" + ASN1Utils.toHexString((byte[]) o) + "'H";
		} else if (o instanceof ASN1BitString) {
			return "'" + o + "'B";
		} else if (o instanceof ASN1TaggedObject) {
			ASN1TaggedObject taggedObject = (ASN1TaggedObject) o;
			return taggedObject.tag.toStringWithExplicit() + " " +
				toString(taggedObject.object);
		} else {
			ASN1TagValue tagValue = ASN1TagValue.fromElement(clazz);
			StringBuilder sb = new StringBuilder();

			if (tagValue != null) {
				sb.append(tagValue.toStringWithExplicit()).append(' ');
			}

			// An ASN1Option class is prefixed by its superclass name and a dot.
			if (clazz.isAnnotationPresent(ASN1Option.class)) {
				sb.append(getElementName(clazz.getSuperclass())).append('.');
			}

			if (clazz.isAnnotationPresent(ASN1Sequence.class)) {
				sb.append(getElementName(clazz)).append(" {");
				boolean first = true;
				for (Field field : allASN1Fields(clazz)) {
					final boolean optional = field.isAnnotationPresent(ASN1Optional.class);
					final Object fieldValue = getField(o, field);
					// Null optional fields are left out, while a null mandatory field prints as
					// null.
					if (fieldValue != null || !optional) {
						if (!first)
							sb.append("; ");
						else
							first = false;

						sb.append(getElementName(field));
						final ASN1TagValue fieldTag = ASN1TagValue.fromElement(field);
						if (fieldTag != null) {
							sb.append(" ").append(
									fieldTag.toStringWithExplicit());
						}
						sb.append(" ").append(toString(fieldValue));
					}
				}
				sb.append("}");
			} else if (clazz.isAnnotationPresent(ASN1Type.class)) {
				sb.append(getElementName(clazz));
				final Field field = getSingleField(clazz);
				final Object fieldValue = getField(o, field);
				final ASN1TagValue fieldTag = ASN1TagValue.fromElement(field);
				if (fieldTag != null) {
					sb.append(" ").append(fieldTag.toStringWithExplicit());
				}

				sb.append(" ").append(toString(fieldValue));
			} else if (o instanceof List) {
				boolean first = true;
				sb.append("SEQUENCE { ");
				for (Object elem : (List)o) {
					if (!first) {
						sb.append("; ");
					} else {
						first = false;
					}
					sb.append(toString(elem));
				}
				sb.append("}");
			} else {
				// Anything else is shown with its class and its own toString.
				sb.append(String.format(
						"Non-ASN1(class=%s, content=%s)",
						o.getClass(), o));
			}
			return sb.toString();
		}
	}

	public static String toStringIndented(Object o) {
		// A String is taken as already rendered text and reflowed as given.
		final String s = o instanceof String ? (String) o : toString(o);
		final StringBuilder sb = new StringBuilder();
		int indent = 0;
		boolean prevIsSpace = true;
		for (int i = 0; i < s.length(); i++) {
			final char c = s.charAt(i);
			if (c == '{') {
				sb.append(c);
				indent++;
				sb.append('\n');
				writeIndentSpaces(sb, indent);
			} else if (c == '}') {
				indent--;
				sb.append('\n');
				writeIndentSpaces(sb, indent);
				sb.append(c);
			} else if (c == ';') {
				sb.append(c).append('\n');
				writeIndentSpaces(sb, indent);
			} else if (c == ' ' && prevIsSpace) {
				continue;
			} else {
				sb.append(c);
				prevIsSpace = false;
				continue;
			}
			prevIsSpace = true;
		}
		return sb.toString();
	}

	private static void writeIndentSpaces(StringBuilder sb, int indent) {
		// A negative indent from an unbalanced '}' writes no spaces.
		while (indent > 0) {
			sb.append("   ");
			indent--;
		}
	}

	// -----------------------------------------------------------------------
	// equals, hashCode
	// -----------------------------------------------------------------------

	public static boolean equals(Object a, Object b) {
		throw new UnsupportedOperationException();
	}

	public static int hashCode(Object o) {
		throw new UnsupportedOperationException();
	}

	// -----------------------------------------------------------------------
	// Values
	// -----------------------------------------------------------------------

	public static final ASN1NULL NULL = new ASN1NULL();
}
