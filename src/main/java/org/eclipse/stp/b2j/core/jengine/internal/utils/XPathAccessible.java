/*
 * Lets a value object take part in XPU's evaluation: child field sets, string and number values,
 * and named BPEL properties.
 */
package org.eclipse.stp.b2j.core.jengine.internal.utils;

public interface XPathAccessible
{
	public XNodeSet getFieldSet(XNode node);
	public XNodeSet getFieldSet();
	public String toXpathStringValue();
	public Double toXpathNumber();
	public abstract void appendXpathStringValue(StringBuffer sb);
	public abstract XNodeSet getBpelProperty(String propertyLocalName)throws Exception;
}
