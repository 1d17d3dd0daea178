package org.eclipse.stp.b2j.core.jengine.internal.utils;

import java.util.ArrayList;

/**
 * An ordered list of nodes, kept in the order they were added, duplicates included.
 */
public class XNodeSet
{
	/**
	 * Holds XNode objects only, since get casts each entry.
	 */
	ArrayList nodes = new ArrayList();

	public int size()
	{
		return nodes.size();
	}

	public XNode get(int index)
	{
		return (XNode) nodes.get(index);
	}

	public void add(XNode node)
	{
		nodes.add(node);
	}

	public void addAll(XNodeSet set)
	{
		// Appends the other set's node objects themselves, so both sets then share them. The
		// argument is left unchanged.
		nodes.addAll(set.nodes);
	}

	/**
	 * The number of the set's string value: NaN when the set is empty or that string is not a
	 * number.
	 */
	public Double toNumber()
	{
		return XPU.toNumber(toString());
	}

	/**
	 * The string value of the first node, or "" for an empty set.
	 */
	public String toString()
	{
		if (nodes.size() == 0)
			return "";
		return get(0).toString();
	}
}
