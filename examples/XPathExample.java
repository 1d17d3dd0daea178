/*
 * Builds a two-item order tree from a local XPathAccessible element and prints what XPU's child,
 * descendant and ancestor steps, name filter, sum, comparison and starts-with give for it. The
 * root is wrapped in a one-node set, and each step's result feeds the next.
 */
import org.eclipse.stp.b2j.core.jengine.internal.utils.XNode;
import org.eclipse.stp.b2j.core.jengine.internal.utils.XNodeSet;
import org.eclipse.stp.b2j.core.jengine.internal.utils.XPU;
import org.eclipse.stp.b2j.core.jengine.internal.utils.XPathAccessible;

/**
 * Builds a small order document from the caller's own XPathAccessible elements and runs a few
 * XPU calls over it. Run after a build: java -cp target/classes examples/XPathExample.java
 */
public class XPathExample
{
	/**
	 * An element holds either a text or named children.
	 */
	static class Element implements XPathAccessible
	{
		String text;
		/**
		 * Read in step with children: names[i] labels children[i], so it must be at least as long.
		 */
		String[] names = new String[0];
		Element[] children = new Element[0];

		Element(String text)
		{
			this.text = text;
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
			// XPUTest expects XPU.toNumber to parse the string value when this is null, so the
			// leaf "12" counts as 12.
			return null;
		}

		public void appendXpathStringValue(StringBuffer sb)
		{
			if (text != null)
				sb.append(text);
			for (int i = 0; i < children.length; i++)
				children[i].appendXpathStringValue(sb);
		}

		public XNodeSet getBpelProperty(String propertyLocalName) throws Exception
		{
			throw new Exception("no property " + propertyLocalName);
		}
	}

	static Element item(String name, String price)
	{
		return new Element(new String[] { "name", "price" }, new Element[] { new Element(name), new Element(price) });
	}

	static String names(XNodeSet set)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < set.size(); i++)
			sb.append(i == 0 ? "" : " ").append(set.get(i).name);
		return sb.toString();
	}

	public static void main(String[] args)
	{
		Element order = new Element(new String[] { "item", "item" }, new Element[] { item("pen", "1.5"), item("book", "12") });
		Object[] container = new Object[] { order };
		XNodeSet doc = XPU.getSingleNodeSet("order", order, container, 0);

		XNodeSet items = XPU.nameTest(XPU.child(doc, 0, doc), "item");
		// The items' children are name, price, name, price; the filter keeps both price leaves,
		// pen's first.
		XNodeSet prices = XPU.nameTest(XPU.child(items, 0, doc), "price");
		// XPUTest expects the start node first, then depth-first: order item name price item name
		// price.
		XNodeSet all = XPU.descendant(doc, 0, doc);
		System.out.println("order/item count: " + items.size());
		System.out.println("order/item/price: " + prices.get(0) + ", " + prices.get(1));
		System.out.println("descendant-or-self of order: " + names(all));
		// Nearest first, so this prints "item order".
		System.out.println("ancestors of the first price: " + names(XPU.ancestor(XPU.getSingleNodeSet(prices.get(0)), 0, doc)));
		System.out.println("sum(order/item/price): " + XPU.toString(XPU.numberSum(prices, 0, doc)));
		// True: with a set on the left one member above 10 suffices, and 12 is.
		System.out.println("order/item/price > 10: " + XPU.gt(prices, Double.valueOf(10)));
		// A set's string value is its first node's, so firstName is "pen".
		String firstName = XPU.toString(XPU.nameTest(XPU.child(items, 0, doc), "name"));
		System.out.println("starts-with(order/item/name, 'pe'): " + XPU.stringStartsWith(doc, firstName, "pe", 0, doc));
	}
}
