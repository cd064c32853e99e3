package com.bravivio.collagen.data_item;

import org.dom4j.Element;

public abstract class Item implements Cloneable{

	public enum ItemType
	{
		SIMPLE,
		STRUCT,
		ARRAY
	}

	private String name;
	private String type;
	private String domain;

	public Item(String name, String type, String domain)
	{
		this.name = name;
		this.type = type;
		this.domain = domain;
	}

	public Item(String name, String type)
	{
		this(name,type,"");
	}

	public String getName(){return name;}

	public void setType(String type)
	{
		this.type = type;
	}

	public abstract ItemType getItemType();

	public abstract boolean isSimple();

	public abstract boolean isStruct();

	public abstract boolean isArray();

	protected abstract Element createDomElement();

	protected abstract Element innerElementCreate(Element e);

	public Element toDomElement()
	{
		Element e = createDomElement();
		e.addAttribute("name", name);
		e.addAttribute("type", type);
		e.addAttribute("domain", domain);
		// The element returned is whatever innerElementCreate gives back, not necessarily e
		// itself.
		return innerElementCreate(e);
	}

	@Override
	public Object clone()
	{
		try {
			// Object.clone gives a shallow copy, so the copy shares any referenced objects with
			// the original.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	public SimpleItem asSimple()
	{
		// Throws ClassCastException for struct or array items; check isSimple first.
		return (SimpleItem)this;
	}
}
