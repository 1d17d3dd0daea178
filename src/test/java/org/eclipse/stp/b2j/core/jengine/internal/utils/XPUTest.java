/*
 * Checks XPU's value rules: conversions among numbers, strings, booleans, node sets and elements;
 * ordering and equality including the node-set cases; arithmetic and logic; string and number
 * functions; node-set building and name tests; and the child, descendant, parent and ancestor
 * steps. Values come from a local Element whose string value joins its own text and its
 * children's, and from set(), which makes parentless nodes named n.
 */
package org.eclipse.stp.b2j.core.jengine.internal.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class XPUTest
{
	/**
	 * The caller's part: an element with a text or named children, and an optional number.
	 */
	static class Element implements XPathAccessible
	{
		/**
		 * Defaults to "" so a branch element adds nothing of its own to its string value.
		 */
		String text = "";
		/**
		 * When null the tests expect XPU.toNumber to parse the string value instead.
		 */
		Double number;
		String[] names = new String[0];
		Element[] children = new Element[0];

		Element(String text, Double number)
		{
			this.text = text;
			this.number = number;
		}

		Element(String[] names, Element[] children)
		{
			this.names = names;
			this.children = children;
		}

		public XNodeSet getFieldSet(XNode node)
		{
			XNodeSet set = new XNodeSet();
			for (int i = 0; i < children.length; i++)
				set.add(new XNode(names[i], children[i], children, i, node));
			return set;
		}

		public XNodeSet getFieldSet()
		{
			return getFieldSet(null);
		}

		public String toXpathStringValue()
		{
			StringBuffer sb = new StringBuffer();
			appendXpathStringValue(sb);
			return sb.toString();
		}

		public Double toXpathNumber()
		{
			return number;
		}

		public void appendXpathStringValue(StringBuffer sb)
		{
			sb.append(text);
			for (int i = 0; i < children.length; i++)
				children[i].appendXpathStringValue(sb);
		}

		public XNodeSet getBpelProperty(String propertyLocalName) throws Exception
		{
			throw new Exception(propertyLocalName);
		}
	}

	/**
	 * A set of root nodes named "n", one a text.
	 */
	static XNodeSet set(String[] texts)
	{
		XNodeSet set = new XNodeSet();
		for (int i = 0; i < texts.length; i++)
			set.add(new XNode("n", new Element(texts[i], null), texts, i, null));
		return set;
	}

	static XNodeSet set(String text)
	{
		return set(new String[] { text });
	}

	static String names(XNodeSet set)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < set.size(); i++)
			sb.append(set.get(i).name).append(';');
		return sb.toString();
	}

	static Double d(double v)
	{
		return new Double(v);
	}

	/**
	 * Shared by every test, so no test may add to it.
	 */
	static final XNodeSet EMPTY = new XNodeSet();

	@Test
	public void toNumberConvertsEachKind()
	{
		assertEquals(d(2.5), XPU.toNumber(d(2.5)));
		assertEquals(d(2.5), XPU.toNumber("2.5"));
		assertTrue(XPU.toNumber("abc").isNaN());
		assertEquals(d(1), XPU.toNumber(Boolean.TRUE));
		assertEquals(d(0), XPU.toNumber(Boolean.FALSE));
		// A set converts through its first node only: "7" then "x" gives 7, the reverse NaN.
		assertEquals(d(7), XPU.toNumber(set(new String[] { "7", "x" })));
		assertTrue(XPU.toNumber(set(new String[] { "x", "7" })).isNaN());
		assertTrue(XPU.toNumber(EMPTY).isNaN());
		// The element's own number wins over its text: text "9", number 4 gives 4.
		assertEquals(d(4), XPU.toNumber(new Element("9", d(4))));
		assertEquals(d(3), XPU.toNumber(new Element("3", null)));
		assertEquals(d(3), XPU.toNumber(EMPTY, "3", 0, EMPTY));
	}

	@Test
	public void toStringConvertsEachKindInBothForms()
	{
		Object[] values = new Object[] { d(3), d(0.25), d(1e20), null, Boolean.TRUE, "s", set(new String[] { "a", "b" }), EMPTY, new Element("e", d(1)) };
		// 1e20 must print in plain decimal form, null as "", a set as its first node and an
		// element as its text.
		String[] expected = new String[] { "3", "0.25", "100000000000000000000", "", "true", "s", "a", "", "e" };
		for (int i = 0; i < values.length; i++)
		{
			assertEquals(expected[i], XPU.toString(values[i]));
			// The two-argument form appends after what the buffer already holds.
			StringBuffer sb = new StringBuffer(">");
			XPU.toString(values[i], sb);
			assertEquals(">" + expected[i], sb.toString());
		}
		assertEquals("3", XPU.toString(EMPTY, d(3), 0, EMPTY));
	}

	@Test
	public void toBooleanConvertsEachKind()
	{
		assertEquals(Boolean.FALSE, XPU.toBoolean(Boolean.FALSE));
		// A non-empty set is true even when its only node's text is empty.
		assertEquals(Boolean.TRUE, XPU.toBoolean(set("")));
		assertEquals(Boolean.FALSE, XPU.toBoolean(EMPTY));
		assertEquals(Boolean.FALSE, XPU.toBoolean(d(0)));
		assertEquals(Boolean.TRUE, XPU.toBoolean(d(Double.NaN)));
		assertEquals(Boolean.FALSE, XPU.toBoolean(""));
		// Any non-empty string is true, "false" included.
		assertEquals(Boolean.TRUE, XPU.toBoolean("false"));
		assertEquals(Boolean.TRUE, XPU.toBoolean(EMPTY, d(-1), 0, EMPTY));
	}

	@Test
	public void orderingWithANodeSetOnTheLeftIsExistential()
	{
		XNodeSet oneFive = set(new String[] { "1", "5" });
		assertTrue(XPU.gt(oneFive, d(3)));
		// A member that is not a number never satisfies it: 1 > 3 fails and "x" gives NaN.
		assertFalse(XPU.gt(set(new String[] { "1", "x" }), d(3)));
		assertTrue(XPU.gt(oneFive, set(new String[] { "9", "4" })));
		assertFalse(XPU.gt(oneFive, set("5")));
		assertTrue(XPU.ge(oneFive, set("5")));
		assertTrue(XPU.ge(oneFive, "5"));
		assertFalse(XPU.gt(EMPTY, EMPTY));
		// An empty set on the left has no member to satisfy anything.
		assertFalse(XPU.ge(EMPTY, d(0)));
	}

	@Test
	public void orderingWithANodeSetOnlyOnTheRightNeedsEveryMember()
	{
		XNodeSet oneFive = set(new String[] { "1", "5" });
		assertFalse(XPU.gt(d(3), oneFive));
		// With the set only on the right every member must be beaten, so an empty set gives true:
		// 6 beats 1 and 5, 3 fails on 5.
		assertTrue(XPU.gt(d(6), oneFive));
		assertTrue(XPU.gt(d(3), EMPTY));
		assertFalse(XPU.ge(d(4), oneFive));
		assertTrue(XPU.ge(d(5), oneFive));
		assertTrue(XPU.ge(d(0), EMPTY));
		// lt and le with the set on the left are expected to act as gt and ge with operands
		// swapped, so every member counts: 3 is not above 5.
		assertFalse(XPU.lt(oneFive, d(3)));
		assertTrue(XPU.le(oneFive, d(5)));
		assertFalse(XPU.le(oneFive, d(0)));
	}

	@Test
	public void orderingOfOtherValuesIsNumeric()
	{
		assertTrue(XPU.gt("10", d(9)));
		assertFalse(XPU.gt(d(9), d(9)));
		assertTrue(XPU.ge(Boolean.TRUE, "1"));
		// "x" becomes NaN, and NaN >= 0 is false.
		assertFalse(XPU.ge("x", d(0)));
		assertTrue(XPU.lt(d(2), "3"));
		assertTrue(XPU.le(d(3), d(3)));
		assertFalse(XPU.lt(d(3), d(3)));
	}

	@Test
	public void eqOfNodeSets()
	{
		XNodeSet ab = set(new String[] { "a", "5" });
		// Two sets are equal when some pair of members has equal string values, here "a".
		assertTrue(XPU.eq(ab, set(new String[] { "x", "a" })));
		assertFalse(XPU.eq(ab, set("b")));
		assertTrue(XPU.eq(ab, d(5)));
		assertTrue(XPU.eq(d(5), ab));
		assertTrue(XPU.eq(set("x"), d(Double.NaN)));
		assertTrue(XPU.eq(ab, "a"));
		assertTrue(XPU.eq("5", ab));
		// A set against a string compares text, so "5.0" misses "5"; against a number it compares
		// numerically, so "5" equals 5.
		assertFalse(XPU.eq(ab, "5.0"));
		assertTrue(XPU.eq(ab, Boolean.TRUE));
		// An empty set is false as a boolean.
		assertTrue(XPU.eq(Boolean.FALSE, EMPTY));
		assertFalse(XPU.eq(EMPTY, Boolean.TRUE));
		assertTrue(XPU.ne(ab, "b"));
	}

	@Test
	public void eqTakesBooleanThenNumberThenString()
	{
		// A boolean operand turns both sides into booleans: 5 and "x" are both true.
		assertTrue(XPU.eq(Boolean.TRUE, d(5)));
		assertTrue(XPU.eq("x", Boolean.TRUE));
		assertFalse(XPU.eq(Boolean.FALSE, "x"));
		// Otherwise a number operand turns both into numbers: "5.0" is 5, "x" is NaN.
		assertTrue(XPU.eq(d(5), "5.0"));
		assertFalse(XPU.eq(d(5), "x"));
		assertFalse(XPU.eq("5", "5.0"));
		assertTrue(XPU.eq("a", "a"));
		assertTrue(XPU.ne(d(1), d(2)));
	}

	@Test
	public void arithmeticAndLogicOnMixedOperands()
	{
		assertEquals(d(3), XPU.add(Boolean.TRUE, "2"));
		assertEquals(d(6), XPU.subtract(set("10"), d(4)));
		assertEquals(d(6), XPU.multiply("3", d(2)));
		assertEquals(d(3.5), XPU.div(d(7), "2"));
		assertEquals(d(Double.POSITIVE_INFINITY), XPU.div(d(1), d(0)));
		// The remainder keeps the dividend's sign: -7 mod 3 is -1.
		assertEquals(d(-1), XPU.mod(d(-7), d(3)));
		assertEquals(d(-2), XPU.negate((Object) "2"));
		assertTrue(XPU.add("x", d(1)).isNaN());
		// and and or convert each side by the toBoolean rules: set("a") is true, "" false.
		assertEquals(Boolean.FALSE, XPU.and(set("a"), ""));
		assertEquals(Boolean.TRUE, XPU.and(Boolean.TRUE, d(1)));
		assertEquals(Boolean.TRUE, XPU.or(d(0), "a"));
		assertEquals(Boolean.FALSE, XPU.or(EMPTY, d(0)));
	}

	@Test
	public void stringAndBooleanFunctions()
	{
		assertEquals(Boolean.TRUE, XPU.stringContains(EMPTY, "abc", "bc", 0, EMPTY));
		assertEquals(Boolean.FALSE, XPU.stringContains(EMPTY, "abc", "ac", 0, EMPTY));
		assertEquals(Boolean.TRUE, XPU.stringStartsWith(EMPTY, "abc", "ab", 0, EMPTY));
		assertEquals(Boolean.FALSE, XPU.stringStartsWith(EMPTY, "abc", "bc", 0, EMPTY));
		assertEquals(d(3), XPU.stringLength(EMPTY, "abc", 0, EMPTY));
		assertEquals(Boolean.TRUE, XPU.booleanTrue(EMPTY, 0, EMPTY));
		assertEquals(Boolean.FALSE, XPU.booleanFalse(EMPTY, 0, EMPTY));
		assertEquals(Boolean.FALSE, XPU.booleanNot(EMPTY, Boolean.TRUE, 0, EMPTY));
	}

	@Test
	public void numberFunctions()
	{
		assertEquals(d(2), XPU.numberFloor(EMPTY, d(2.7), 0, EMPTY));
		// Floor goes toward minus infinity: -2.5 becomes -3.
		assertEquals(d(-3), XPU.numberFloor(EMPTY, d(-2.5), 0, EMPTY));
		assertEquals(d(3), XPU.numberCeiling(EMPTY, d(2.1), 0, EMPTY));
		assertEquals(d(3), XPU.numberRound(EMPTY, d(2.5), 0, EMPTY));
		// Halves round upward: 2.5 to 3, -2.5 to -2.
		assertEquals(d(-2), XPU.numberRound(EMPTY, d(-2.5), 0, EMPTY));
		assertEquals(d(2), XPU.numberRound(EMPTY, d(2.4), 0, EMPTY));
		assertEquals(d(0), XPU.numberSum(EMPTY, 0, EMPTY));
		assertEquals(d(3.5), XPU.numberSum(set(new String[] { "1.5", "2" }), 0, EMPTY));
		// One non-numeric member makes the whole sum NaN.
		assertTrue(XPU.numberSum(set(new String[] { "1", "x" }), 0, EMPTY).isNaN());
	}

	@Test
	public void nodeSetsAndNameTest()
	{
		XNodeSet orig = set("a");
		XNodeSet copy = XPU.getNodeSet(orig);
		copy.addAll(set("b"));
		assertEquals(1, orig.size());
		// getNodeSet gives a new set of the same node objects, so adding to the copy leaves orig
		// at one node.
		assertSame(orig.get(0), copy.get(0));

		Element e = new Element("v", null);
		XNode parent = orig.get(0);
		XNode node = XPU.getSingleNodeSet("x", e, null, 0, parent).get(0);
		assertEquals("x", node.name);
		assertSame(e, node.getValue());
		assertSame(parent, node.getParent());
		assertNull(XPU.getSingleNodeSet("x", e, null, 0).get(0).getParent());
		XNodeSet single = XPU.getSingleNodeSet(node);
		assertEquals(1, single.size());
		assertSame(node, single.get(0));

		XNodeSet mixed = new XNodeSet();
		String[] nodeNames = new String[] { "item", "items", "price", "it*m" };
		for (int i = 0; i < nodeNames.length; i++)
			mixed.add(new XNode(nodeNames[i], e, nodeNames, i, null));
		assertSame(mixed, XPU.nameTest(mixed, "*"));
		// A trailing * matches by prefix; a * elsewhere is literal, so "it*m" matches only that
		// name, and a plain name matches exactly.
		assertEquals("item;items;", names(XPU.nameTest(mixed, "item*")));
		assertEquals("item;", names(XPU.nameTest(mixed, "item")));
		assertEquals("it*m;", names(XPU.nameTest(mixed, "it*m")));
		assertEquals("", names(XPU.nameTest(mixed, "x")));
	}

	@Test
	public void axesOverADocument()
	{
		Element order = new Element(new String[] { "item", "note" }, new Element[] {
				new Element(new String[] { "name", "price" }, new Element[] { new Element("pen", null), new Element("2", null) }),
				new Element("hi", null) });
		XNodeSet doc = XPU.getSingleNodeSet("order", order, new Object[] { order }, 0);

		XNodeSet children = XPU.child(doc, 0, doc);
		assertEquals("item;note;", names(children));
		// Child nodes point back to the node they were read from.
		assertSame(doc.get(0), children.get(0).getParent());
		assertEquals("name;price;", names(XPU.child(children, 0, doc)));
		// A set's string value is its first node's, and item's joins its leaves: "pen" + "2".
		assertEquals("pen2", XPU.toString(children));

		XNodeSet all = XPU.descendant(doc, 0, doc);
		// The start node comes first, then a depth-first walk with parents before children.
		assertEquals("order;item;name;price;note;", names(all));
		assertEquals(d(2), XPU.numberSum(XPU.nameTest(all, "price"), 0, doc));

		XNodeSet price = XPU.nameTest(all, "price");
		XNodeSet rootAndPrice = XPU.getNodeSet(doc);
		rootAndPrice.addAll(price);
		// The root has no parent, so only the price's parent, item, appears.
		assertEquals("item;", names(XPU.parent(rootAndPrice, 0, doc)));
		// Ancestors come nearest first and end at the root.
		assertEquals("item;order;", names(XPU.ancestor(price, 0, doc)));
		assertEquals("", names(XPU.ancestor(doc, 0, doc)));
	}
}
