/*
 * Evaluates XPath-style operators and functions over dynamically typed values: Booleans, numbers,
 * strings, node sets (XNodeSet) and XPathAccessible objects. The public comparison and arithmetic
 * methods convert their operands through toNumber, toString and toBoolean. The private overloads
 * compare node sets existentially and succeed as soon as one node pair matches. Node-set helpers
 * build single-node sets, filter by name, and walk the tree through child, descendant, parent and
 * ancestor. Children come from each node value's getFieldSet and parents from XNode.getParent;
 * every method is static and keeps no state.
 */
package org.eclipse.stp.b2j.core.jengine.internal.utils;

import java.text.DecimalFormat;

public class XPU
{

	/**
	 * True as soon as some node of set2 has a number that some node of set1 exceeds; each node's
	 * string form is converted with toNumber, and an empty set on either side gives false.
	 */
	private static boolean gt(XNodeSet set1, XNodeSet set2)
	{
		for (int i = 0; i < set2.size(); i++)
		{
			String s2 = set2.get(i).toString();
			Number n2 = toNumber(s2);
			if (gt(set1,n2))
				return true;
		}
		return false;
	}

	/**
	 * Scans set1 for a node whose string form, parsed by toNumber, is strictly above n2; a NaN on
	 * either side never matches because every comparison with NaN is false.
	 */
	private static boolean gt(XNodeSet set1, Number n2)
	{
		for (int i = 0; i < set1.size(); i++)
		{
			String s1 = set1.get(i).toString();
			Number n1 = toNumber(s1);
			if (n1.doubleValue() > n2.doubleValue())
				return true;
		}
		return false;
	}

	/**
	 * Same pairwise scan as the gt overload above, with >= in place of >.
	 */
	private static boolean ge(XNodeSet set1, XNodeSet set2)
	{
		for (int i = 0; i < set2.size(); i++)
		{
			String s2 = set2.get(i).toString();
			Number n2 = toNumber(s2);
			if (ge(set1,n2))
				return true;
		}
		return false;
	}

	private static boolean ge(XNodeSet set1, Number n2)
	{
		for (int i = 0; i < set1.size(); i++)
		{
			String s1 = set1.get(i).toString();
			Number n1 = toNumber(s1);
			if (n1.doubleValue() >= n2.doubleValue())
				return true;
		}
		return false;
	}

	/**
	 * Two node sets are equal when any node of set2 has the same string form as any node of set1;
	 * the comparison is on strings rather than numbers, so '1.0' and '1' differ.
	 */
	private static boolean equals(XNodeSet set1, XNodeSet set2)
	{
		for (int i = 0; i < set2.size(); i++)
		{
			String s2 = set2.get(i).toString();
			if (equals(set1,s2))
				return true;
		}
		return false;
	}

	/**
	 * Double.equals treats NaN as equal to NaN and 0.0 as different from -0.0, and it matches only
	 * another Double, so a node '2' equals a Double 2.0.
	 */
	private static boolean equals(XNodeSet set1, Number n2)
	{
		for (int i = 0; i < set1.size(); i++)
		{
			String s1 = set1.get(i).toString();
			Number n1 = toNumber(s1);
			if (n1.equals(n2))
				return true;
		}
		return false;
	}

	private static boolean equals(XNodeSet set1, String s2)
	{
		for (int i = 0; i < set1.size(); i++)
		{
			String s1 = set1.get(i).toString();
			if (s1.equals(s2))
				return true;
		}
		return false;
	}

	public static Boolean and(Object o1, Object o2)
	{
		// && short-circuits, so o2 is never converted when o1 converts to false.
		boolean b = toBoolean(o1).booleanValue() && toBoolean(o2).booleanValue();
		return new Boolean(b);
	}

	public static Boolean or(Object o1, Object o2)
	{
		// || short-circuits, so o2 is converted only when o1 converts to false.
		boolean b = toBoolean(o1).booleanValue() || toBoolean(o2).booleanValue();
		return new Boolean(b);
	}

	public static boolean gt(Object o1, Object o2)
	{
		// Node-set operands compare existentially; a scalar left side against a node set becomes
		// the negation of ge with the sides swapped.
		if (o1 instanceof XNodeSet)
		{
			if (o2 instanceof XNodeSet)
				return gt((XNodeSet) o1, (XNodeSet) o2);
			else
				return gt((XNodeSet) o1, toNumber(o2));
		} else
		{
			if (o2 instanceof XNodeSet)
				return !ge((XNodeSet) o2, toNumber(o1));
			else
			{
				// Plain scalars both go through toNumber, so strings and Booleans compare
				// numerically; for example '10' > true is evaluated as 10 > 1.
				Number n1 = toNumber(o1);
				Number n2 = toNumber(o2);
				if (n1.doubleValue() > n2.doubleValue())
					return true;
				else
					return false;
			}
		}
	}

	public static boolean ge(Object o1, Object o2)
	{
		if (o1 instanceof XNodeSet)
		{
			if (o2 instanceof XNodeSet)
				return ge((XNodeSet) o1, (XNodeSet) o2);
			else
				return ge((XNodeSet) o1, toNumber(o2));
		} else
		{
			// Mirror of the gt branch: true only when no node of o2 is strictly greater than o1's
			// number, so 4 >= {3, 4} is true.
			if (o2 instanceof XNodeSet)
				return !gt((XNodeSet) o2, toNumber(o1));
			else
			{
				Number n1 = toNumber(o1);
				Number n2 = toNumber(o2);
				if (n1.doubleValue() >= n2.doubleValue())
					return true;
				else
					return false;
			}
		}
	}

	public static boolean lt(Object o1, Object o2)
	{
		// Swaps the operands, so a < b is evaluated as b > a under gt's node-set rules.
		return gt(o2, o1);
	}

	public static boolean le(Object o1, Object o2)
	{
		// Evaluated as ge with the operands swapped.
		return ge(o2, o1);
	}

	public static boolean ne(Object o1, Object o2)
	{
		// A plain negation of eq, so with node sets it is true when no pair matches, not when some
		// pair differs.
		return !eq(o1, o2);
	}

	public static boolean eq(Object o1, Object o2)
	{
		// A node set on either side picks the set overload by the other operand's type. Otherwise
		// any Boolean forces a boolean comparison, then any Number forces a numeric one, and only
		// two non-numbers compare as strings. For example true = 'x' converts 'x' to true, and 3.0
		// = '3.0' compares 3.0 with 3.0.
		if (o1 instanceof XNodeSet)
			if (o2 instanceof XNodeSet)
				return equals((XNodeSet) o1, (XNodeSet) o2);
			else if (o2 instanceof Number)
				return equals((XNodeSet) o1, (Number) o2);
			else if (o2 instanceof String)
				return equals((XNodeSet) o1, (String) o2);
			else
				return toBoolean(o1).equals(o2);
		else if (o2 instanceof XNodeSet)
			if (o1 instanceof Number)
				return equals((XNodeSet) o2, (Number) o1);
			else if (o1 instanceof String)
				return equals((XNodeSet) o2, (String) o1);
			else
				return o1.equals(toBoolean(o2));
		else if (o1 instanceof Boolean || o2 instanceof Boolean)
		{
			Boolean b1 = toBoolean(o1);
			Boolean b2 = toBoolean(o2);
			return b1.equals(b2);
		} else if (o1 instanceof Number || o2 instanceof Number)
		{
			Number n1 = toNumber(o1);
			Number n2 = toNumber(o2);
			// This is Double.equals, so NaN equals NaN here and 0.0 differs from -0.0.
			return n1.equals(n2);
		} else
		{
			String s1 = toString(o1);
			String s2 = toString(o2);
			return s1.equals(s2);
		}
	}

	public static Double negate(Object o1)
	{
		return negate(toNumber(o1));
	}

	public static Double negate(Double o1)
	{
		return new Double(-o1.doubleValue());
	}

	/**
	 * Each arithmetic operator converts both operands with toNumber first, so an unparseable
	 * string makes the result NaN; for example add('2', true) is 3.0.
	 */
	public static Double add(Object o1, Object o2)
	{
		Double n1 = toNumber(o1);
		Double n2 = toNumber(o2);
		return new Double(n1.doubleValue() + n2.doubleValue());
	}

	public static Double subtract(Object o1, Object o2)
	{
		Double n1 = toNumber(o1);
		Double n2 = toNumber(o2);
		return new Double(n1.doubleValue() - n2.doubleValue());
	}

	public static Double multiply(Object o1, Object o2)
	{
		Double n1 = toNumber(o1);
		Double n2 = toNumber(o2);
		return new Double(n1.doubleValue() * n2.doubleValue());
	}

	public static Double div(Object o1, Object o2)
	{
		Double n1 = toNumber(o1);
		Double n2 = toNumber(o2);
		// Floating-point division: dividing by zero gives Infinity, -Infinity or NaN rather than
		// throwing.
		return new Double(n1.doubleValue() / n2.doubleValue());
	}

	public static Double mod(Object o1, Object o2)
	{
		Double n1 = toNumber(o1);
		Double n2 = toNumber(o2);
		// Java's % keeps the sign of the dividend, so -7 mod 3 is -1.0.
		return new Double(n1.doubleValue() % n2.doubleValue());
	}

	/**
	 * Tries the conversions in this order: Number, String, Boolean, XNodeSet, XPathAccessible. An
	 * XPathAccessible whose toXpathNumber returns null, and any other type, falls through to
	 * parsing toString(o), with a parse failure mapped to NaN.
	 */
	public static Double toNumber(Object o)
	{
		if (o instanceof Number)
			return (Double) o;
		else if (o instanceof String)
		{
			try
			{
				// Parsed with Double's string constructor, so '12.5' gives 12.5 and '1e3' gives
				// 1000.0.
				return new Double((String) o);
			} catch (NumberFormatException e)
			{
				return new Double(Double.NaN);
			}
		} else if (o instanceof Boolean)
		{
			if (((Boolean) o).booleanValue())
				return new Double(1);
			return new Double(0);
		} else if (o instanceof XNodeSet)
		{
			return ((XNodeSet)o).toNumber();
		} else if (o instanceof XPathAccessible)
		{
			Double d = ((XPathAccessible)o).toXpathNumber();
			if (d != null) return d;
		}
		String s = toString(o);
		try
		{
			return new Double(s);
		} catch (NumberFormatException e)
		{
			return new Double(Double.NaN);
		}
	}

	/**
	 * Buffer-appending counterpart of toString(Object): null appends nothing, XPathAccessible
	 * objects write their own string value, and numbers are formatted the same decimal way.
	 */
	public static void toString(Object o, StringBuffer sb)
	{
		if (o == null)
		{
		}
		else if (o instanceof XPathAccessible)
		{
			((XPathAccessible)o).appendXpathStringValue(sb);
		}
		else if (o instanceof Number)
		{
			// The pattern has no grouping separator, no exponent and optional fraction digits, so
			// 3.0 prints as '3' and 0.25 as '0.25' rather than Double.toString's '3.0'.
			DecimalFormat df = new DecimalFormat("############################0.##############################");
			sb.append(df.format(((Number) o).doubleValue()));
		} else
		{
			sb.append(o.toString());
		}
	}
	
	public static String toString(Object o)
	{
		if (o == null)
		{
			// null becomes the empty string, which toBoolean then treats as false.
			return "";
		}
		else if (o instanceof XPathAccessible)
		{
			return ((XPathAccessible)o).toXpathStringValue();
		}
		else if (o instanceof Number)
		{
			// Without an exponent in the pattern, large values print in full, so 1e20 prints as a
			// 21-digit integer.
			DecimalFormat df = new DecimalFormat("###############################0.##################################");
			return df.format(((Number) o).doubleValue());
		} else
		{
			return o.toString();
		}
	}

	/**
	 * A non-empty node set, a non-zero number and a non-empty string are true.
	 */
	public static Boolean toBoolean(Object o)
	{
		if (o instanceof Boolean)
			return (Boolean) o;
		else if (o instanceof XNodeSet)
			return new Boolean(((XNodeSet) o).size() > 0);
		else if (o instanceof Number)
			return new Boolean(((Number) o).doubleValue() != 0);
		else
			return new Boolean(((String) o).length() > 0);
	}

	public static XNodeSet getNodeSet(XNodeSet orig)
	{
		XNodeSet set = new XNodeSet();
		set.addAll(orig);
		return set;
	}
	
	/**
	 * Wraps one value as a named XNode in a new set; container and containerIndex are passed to
	 * the node unchanged.
	 */
	public static XNodeSet getSingleNodeSet(String name, Object val, Object[] container, int containerIndex, XNode parent)
	{
		XNodeSet set = new XNodeSet();
		set.add(new XNode(name,val,container,containerIndex,parent));
		return set;
	}
	
	public static XNodeSet getSingleNodeSet(String name, Object val, Object[] container, int containerIndex)
	{
		// Root form: the node gets a null parent, so parent and ancestor stop at it.
		return getSingleNodeSet(name,val,container,containerIndex,null);
	}

	public static XNodeSet getSingleNodeSet(XNode node)
	{
		XNodeSet set = new XNodeSet();
		set.add(node);
		return set;
	}

	/**
	 * '*' returns the input set itself rather than a copy. A trailing '*' matches by name prefix,
	 * so 'item*' keeps 'item' and 'items', and any other name must match exactly. Only a final '*'
	 * is special, so 'a*b' is matched literally.
	 */
	public static XNodeSet nameTest(XNodeSet set, String name)
	{
		if (name.equals("*"))
			return set;
		XNodeSet ret = new XNodeSet();
		if (name.endsWith("*"))
		{
			// Drops the '*' so the rest is the prefix; '*' alone never reaches here because it
			// returned above.
			name = name.substring(0, name.length() - 1);
			for (int i = 0; i < set.size(); i++)
			{
				XNode node = set.get(i);
				if (node.name.startsWith(name))
				{
					ret.add(node);
				}
			}
			return ret;
		}
		for (int i = 0; i < set.size(); i++)
		{
			XNode node = set.get(i);
			if (node.name.equals(name))
			{
				ret.add(node);
			}
		}
		return ret;
	}

	/**
	 * This and the two following overloads give the conversions a function-call form, and the
	 * result depends only on o.
	 */
	public static Double toNumber(XNodeSet set, Object o, int pos, XNodeSet context)
	{
		return toNumber(o);
	}

	public static String toString(XNodeSet set, Object o, int pos, XNodeSet context)
	{
		return toString(o);
	}

	public static Boolean toBoolean(XNodeSet set, Object o, int pos, XNodeSet context)
	{
		return toBoolean(o);
	}

	public static Boolean stringContains(XNodeSet set, Object o1, Object o2, int pos, XNodeSet context)
	{
		// Casts rather than converting, so both arguments must already be Strings; an empty s2
		// gives true because indexOf('') is 0.
		String s1 = (String)o1;
		String s2 = (String)o2;
		return new Boolean(s1.indexOf(s2)!=-1);
	}

	public static Boolean stringStartsWith(XNodeSet set, Object o1, Object o2, int pos, XNodeSet context)
	{
		String s1 = (String)o1;
		String s2 = (String)o2;
		return new Boolean(s1.startsWith(s2));
	}

	public static Double stringLength(XNodeSet set, Object o, int pos, XNodeSet context)
	{
		String s1 = (String)o;
		return new Double(s1.length());
	}

	public static Boolean booleanTrue(XNodeSet set, int pos, XNodeSet context)
	{
		return Boolean.TRUE;
	}

	public static Boolean booleanFalse(XNodeSet set, int pos, XNodeSet context)
	{
		return Boolean.FALSE;
	}

	public static Boolean booleanNot(XNodeSet set, Object o, int pos, XNodeSet context)
	{
		// Expects an actual Boolean; no toBoolean conversion is applied.
		Boolean b = (Boolean)o;
		return new Boolean(!b.booleanValue());
	}

	public static Double numberFloor(XNodeSet set, Object o, int pos, XNodeSet context)
	{
		Number num = (Number)o;
		return new Double(Math.floor(num.doubleValue()));
	}

	public static Double numberCeiling(XNodeSet set, Object o, int pos, XNodeSet context)
	{
		Number num = (Number)o;
		return new Double(Math.ceil(num.doubleValue()));
	}

	public static Double numberRound(XNodeSet set, Object o, int pos, XNodeSet context)
	{
		Number num = (Number)o;
		// Rounds half up through floor(x + 0.5): 2.5 gives 3.0 and -2.5 gives -2.0.
		return new Double(Math.floor(0.5+num.doubleValue()));
	}

	public static Double numberSum(XNodeSet set, int pos, XNodeSet context)
	{
		// An empty set gives 0.0, and any node that converts to NaN makes the total NaN.
		double d = 0;
		for (int i=0;i<set.size();i++) {
			XNode node = set.get(i);
			d += toNumber(node).doubleValue();
		}
		return new Double(d);
	}

	public static XNodeSet child(XNodeSet set, int pos, XNodeSet context)
	{
		XNodeSet ret = new XNodeSet();
		for (int i=0;i<set.size();i++) {
			XNode node = set.get(i);
			// Children are the field set that each node's value builds when given that node,
			// collected in input order.
			XNodeSet children = node.getValue().getFieldSet(node);
			ret.addAll(children);
		}
		return ret;
	}

	/**
	 * Pre-order walk that includes each input node before its descendants; for a root with
	 * children A (which has child C) and B, the result is root, A, C, B.
	 */
	public static XNodeSet descendant(XNodeSet set, int pos, XNodeSet context)
	{
		XNodeSet ret = new XNodeSet();
		for (int i=0;i<set.size();i++) {
			XNode node = set.get(i);
			ret.add(node);
			XNodeSet children = node.getValue().getFieldSet(node);
			if (children.size()>0) ret.addAll(XPU.descendant(children,pos,context));
		}
		return ret;
	}

	public static XNodeSet parent(XNodeSet set, int pos, XNodeSet context)
	{
		XNodeSet ret = new XNodeSet();
		for (int i=0;i<set.size();i++) {
			// Nodes without a parent contribute nothing, so a set of roots gives an empty set.
			XNode node = set.get(i).getParent();
			if (node!=null) ret.add(node);
		}
		return ret;
	}

	/**
	 * Collects parents level by level, first the input nodes' parents and then theirs recursively,
	 * so the nearest ancestors come first; the input nodes themselves are not included.
	 */
	public static XNodeSet ancestor(XNodeSet set, int pos, XNodeSet context)
	{
		XNodeSet ret = new XNodeSet();
		for (int i=0;i<set.size();i++) {
			XNode node = set.get(i).getParent();
			if (node!=null) ret.add(node);
		}
		// stop once the root has been passed
		if (ret.size()>0) ret.addAll(XPU.ancestor(ret,pos,context));
		return ret;
	}

}
