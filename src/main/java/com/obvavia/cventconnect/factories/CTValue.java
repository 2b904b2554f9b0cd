package com.obvavia.cventconnect.factories;

/**
 * <p/>
 * CTValue is a typed return value that it used to facilitate the storing of various data-types. It
 * is important to keep in mind that most times the primary use of this class is to wrap its data
 * type around the object sent from the DB via the getContent() method of the Content class. These
 * objects assume the data-type throughout the application and makes data formatting both more flexible
 * and easier throughout the application.
 */
public class CTValue {

	/**
	 * The object will be of type null, and it can only be returned to the caller as an Object
	 */
	public static final int NULL = 0;
	/**
	 * The object will be of type int, and be one of the return types available in the as___ methods
	 */
	public static final int INTEGER = 1;
	/**
	 * The object will be of type double, and be one of the return types available in the as___
	 * methods
	 */
	public static final int DOUBLE = 2;
	/**
	 * The object will be of type String, and be one of the return types available in the as___
	 * methods
	 */
	public static final int STRING = 3;
	/**
	 * The object will be of type byte[], and it can only be returned to the caller as an Object
	 */
	public static final int BLOB = 4;

	private Object mValue;
	private int mType;


	/**
	 * Infers the type tag from the runtime class. Anything else, including Long, Float or null, is
	 * tagged NULL.
	 */
	public CTValue(Object value) {
		mValue = value;
		if (value instanceof Integer) {
			mType = INTEGER;
		} else if (value instanceof Double) {
			mType = DOUBLE;
		} else if (value instanceof String) {
			mType = STRING;
		} else if (value instanceof byte[]) {
			mType = BLOB;
		} else {
			mType = NULL;
		}
	}

	/**
	 * Stores the tag as given without checking it against the value. parseString casts by this
	 * tag.
	 */
	public CTValue(Object value, int type) {
		mValue = value;
		mType = type;
	}

	/**
	 * asInteger casts the return Object back to an Integer. If the cast fails, null is assumed and a
	 * new Integer(0) is returned.
	 *
	 * @return the Integer
	 */
	public Integer asInteger() {
		try {
			// Parses the string form, so "42" gives 42, while a Double such as 2.5, or null
			// ("null"), fails and yields 0.
			return Integer.valueOf(String.valueOf(mValue));
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * asDouble casts the return Object back to a Double. If the cast fails, null is returned.
	 *
	 * @return the Double
	 */
	public Double asDouble() {
		try {
			// A null value becomes "null", which fails to parse, so null is returned.
			return Double.parseDouble(String.valueOf(mValue));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * asLong casts the return Object back to an Long. If the cast fails, null is returned.
	 *
	 * @return the Long
	 */
	public Long asLong() {
		try {
			return Long.valueOf(String.valueOf(mValue));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * asBoolean casts the return Object back to a Boolean. Since there isn't actually a Boolean
	 * type in a database, a True is represented by 1, while a false is represented by 0, so a Boolean
	 * is assumed and cast tot he appropriate Boolean type.
	 *
	 * @return the Boolean
	 */
	public Boolean asBoolean() {
		// A NULL or unparsable value reads as 0, so it is false. Only positive numbers are true
		// and negatives are false.
		if (asInteger() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * asString casts the return Object back to a String. If the cast fails, null is assumed and null
	 * is returned.
	 *
	 * @return the String
	 */
	public String asString() {
		try {
			// BLOB and NULL tags give "" rather than null. A tag that does not match the value
			// makes the cast throw, so null is returned.
			return parseString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * It is assumed that the Object's original type will be maintained.
	 *
	 * @return the object
	 */
	public Object getValue() {
		return mValue;
	}

	private String parseString() {
		String result = "";
		switch (mType) {
			case INTEGER:
				result = Integer.toString((Integer) mValue);
				break;
			case DOUBLE:
				result = Double.toString((Double) mValue);
				break;
			case STRING:
				result = (String) mValue;
				break;
			case BLOB:
			case NULL:
			default:
				break;
		}
		return result;
	}
}
