/*
 * Holds one scalar value kept as text, together with a SimpleType tag, and keeps the inherited
 * type string in step with that tag. Typed setters and the Create factories set the tag, the type
 * string and the text together. setSimpleType and the CreateEmpty factories set the tag and clear
 * the text to an empty string. Typed getters return the caller's default when the tag differs or
 * the text does not parse. Serialization writes the text into a value child of a SIMPLE_ITEM
 * element.
 */
package com.bravivio.collagen.data_item;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public final class SimpleItem extends Item{

	private static final String STRING_TYPE = "string";
	private static final String BOOLEAN_TYPE = "boolean";
	private static final String INTEGER_TYPE = "integer";
	private static final String DOUBLE_TYPE = "double";
	private static final String BOOLEAN_TRUE = "TRUE";
	private static final String BOOLEAN_FALSE = "FALSE";

	public enum SimpleType
	{
		STRING,
		INTEGER,
		DOUBLE,
		BOOLEAN
	}

	/**
	 * Starts as STRING to match the STRING_TYPE both constructors pass up, so a new item is an
	 * empty string.
	 */
	private SimpleType simpleType = SimpleType.STRING;
	private String value;

	public SimpleItem(String name, String domain)
	{
		super(name,STRING_TYPE,domain);
		reset();
	}

	public SimpleItem(String name)
	{
		super(name,STRING_TYPE);
		reset();
	}

	private void reset()
	{
		value = "";
	}

	/**
	 * Changing the tag clears the value, so setSimpleType(INTEGER) after setString("x") leaves the
	 * item holding "".
	 */
	public void setSimpleType(SimpleType type)
	{
		simpleType = type;
		switch (type)
		{
			case STRING:
				// Calls super.setType because this class's own setType always throws.
				super.setType(STRING_TYPE);
				break;
			case INTEGER:
				super.setType(INTEGER_TYPE);
				break;
			case DOUBLE:
				super.setType(DOUBLE_TYPE);
				break;
			case BOOLEAN:
				super.setType(BOOLEAN_TYPE);
				break;
			default: break;
		}
		reset();
	}

	public void setString(String s)
	{
		simpleType = SimpleType.STRING;
		super.setType(STRING_TYPE);
		value = s;
	}

	public void setInteger(int i)
	{
		simpleType = SimpleType.INTEGER;
		super.setType(INTEGER_TYPE);
		value = Integer.toString(i);
	}

	public void setDouble(double d)
	{
		simpleType = SimpleType.DOUBLE;
		super.setType(DOUBLE_TYPE);
		// Stored as Double.toString text, which parseDouble reads back. For example, 1.5 becomes
		// "1.5" and 1e10 becomes "1.0E10".
		value = Double.toString(d);
	}

	public void setBoolean(boolean b)
	{
		simpleType = SimpleType.BOOLEAN;
		super.setType(BOOLEAN_TYPE);
		// Booleans are stored as the upper-case constants, which is the text getValueIfBoolean
		// compares against.
		value = b ? BOOLEAN_TRUE : BOOLEAN_FALSE;
	}


	public SimpleType getSimpleType()
	{ return simpleType;	}

	public String getValue()
	{return value;}

	/**
	 * Returns default_v unless the tag is INTEGER and the text parses. An item from CreateEmptyInt
	 * holds "", so parseInt throws and default_v comes back.
	 */
	public int getValueIfInteger(int default_v)
	{
		try
		{
			return  simpleType == SimpleType.INTEGER ? Integer.parseInt(value) : default_v;
		}
		catch (NumberFormatException nfe)
		{
			return default_v;
		}
	}

	public double getValueIfDouble(double default_d)
	{
		try
		{
			return  simpleType == SimpleType.DOUBLE ? Double.parseDouble(value) : default_d;
		}
		catch (NumberFormatException nfe)
		{
			return default_d;
		}
	}

	public boolean getValueIfBoolean(boolean default_b)
	{
		try
		{
			return  simpleType == SimpleType.BOOLEAN ? BOOLEAN_TRUE.equals(value) : default_b;
		}
		catch (NumberFormatException nfe)
		{
			return default_b;
		}
	}

	public String getValueIfString(String default_s)
	{
		return simpleType == SimpleType.STRING ? value : default_s;
	}

	@Override
	public boolean isSimple() {
		return true;
	}

	@Override
	public boolean isStruct()
	{
		return false;
	}

	@Override
	public boolean isArray()
	{
		return false;
	}

	@Override
	public ItemType getItemType()
	{
		return ItemType.SIMPLE;
	}

	@Override
	protected Element createDomElement()
	{
		return DocumentHelper.createElement("SIMPLE_ITEM");
	}

	@Override
	protected Element innerElementCreate(Element e)
	{
		Element valueEle = e.addElement("value");
		valueEle.setText(value);
		return e;
	}

	@Override
	public void setType(String type)
	{
		// Rejects raw type strings so the type string cannot drift from simpleType.
		// setTypeAndValue is the string-based way to set the type.
		throw new UnsupportedOperationException("SIMPLE ITEM 不支持直接设置type类型，请使用枚举值作为参数。");
	}

	public boolean setTypeAndValue(String type, String value)
	{
		// type must be non-null. Matching ignores case, so "Integer" selects the integer branch.
		type = type.toLowerCase();
		if(STRING_TYPE.equals(type))
		{
			setString(value);
			return true;
		}
		else if(INTEGER_TYPE.equals(type))
		{
			// Text that does not parse returns false before any setter runs, so the tag and value
			// stay as they were. For example, ("integer", "12a") changes nothing.
			try{
				setInteger(Integer.parseInt(value));
				return true;
			}catch(NumberFormatException e){
				return false;
			}
		}
		else if(DOUBLE_TYPE.equals(type))
		{
			try{
				setDouble(Double.parseDouble(value));
				return true;
			}catch (NumberFormatException e){
				return false;
			}
		}
		else if(BOOLEAN_TYPE.equals(type))
		{
			// value must be non-null here. Boolean input never returns false: "true" and "false"
			// in any case map directly. Anything else goes to Boolean.parseBoolean, which gives
			// false, so "yes" stores FALSE and the method still returns true.
			value = value.toUpperCase();
			if(BOOLEAN_TRUE.equals(value))
				setBoolean(true);
			else if(BOOLEAN_FALSE.equals(value))
				setBoolean(false);
			else
				setBoolean(Boolean.parseBoolean(value));
			return true;
		}

		// An unknown type name returns false without changing the item.
		return false;
	}

	public static SimpleItem CreateInt(String name, String domain, int val)
	{
		SimpleItem ret = new SimpleItem(name,domain);
		ret.setInteger(val);
		return ret;
	}

	public static SimpleItem CreateString(String name, String domain, String val)
	{
		SimpleItem ret = new SimpleItem(name,domain);
		ret.setString(val);
		return ret;
	}

	public static SimpleItem CreateDouble(String name, String domain, double val)
	{
		SimpleItem ret = new SimpleItem(name,domain);
		ret.setDouble(val);
		return ret;
	}

	public static SimpleItem CreateBoolean(String name, String domain, boolean val)
	{
		SimpleItem ret = new SimpleItem(name,domain);
		ret.setBoolean(val);
		return ret;
	}

	public static SimpleItem CreateEmptyInt(String name, String domain)
	{
		SimpleItem ret = new SimpleItem(name,domain);
		ret.setSimpleType(SimpleType.INTEGER);
		return ret;
	}

	public static SimpleItem CreateEmptyDouble(String name, String domain)
	{
		SimpleItem ret = new SimpleItem(name,domain);
		ret.setSimpleType(SimpleType.DOUBLE);
		return ret;
	}

	public static SimpleItem CreateEmptyBoolean(String name, String domain)
	{
		SimpleItem ret = new SimpleItem(name,domain);
		ret.setSimpleType(SimpleType.BOOLEAN);
		return ret;
	}

	public static SimpleItem CreateEmptyString(String name, String domain)
	{
		SimpleItem ret = new SimpleItem(name,domain);
		ret.setSimpleType(SimpleType.STRING);
		return ret;
	}

}
