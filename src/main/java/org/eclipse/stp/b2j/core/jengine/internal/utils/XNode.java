package org.eclipse.stp.b2j.core.jengine.internal.utils;

/**
 * One node of a node set: a named value, the container slot it was read from, and its parent.
 */
public class XNode
{
	public String name;
	Object val;
	/**
	 * Together with containerIndex, this names the slot val was read from.
	 */
	Object[] container;
	int containerIndex;
	XNode parent;

	public XNode(String name, Object val, Object[] container, int containerIndex, XNode parent)
	{
		this.name = name;
		this.val = val;
		this.container = container;
		this.containerIndex = containerIndex;
		this.parent = parent;
	}

	/**
	 * Null for a root.
	 */
	public XNode getParent()
	{
		return parent;
	}

	public XPathAccessible getValue()
	{
		// Throws ClassCastException when val is not an XPathAccessible.
		return (XPathAccessible) val;
	}

	/**
	 * The node's string value, that is the string value of its value.
	 */
	public String toString()
	{
		return XPU.toString(val);
	}
}
