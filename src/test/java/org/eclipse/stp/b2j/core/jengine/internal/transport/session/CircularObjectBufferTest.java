/*
 * Checks CircularObjectBuffer as a fixed-capacity queue: front-first order after new elements wrap
 * round, ArrayIndexOutOfBoundsException from out-of-range calls with the contents left intact, and
 * its own main printing through to its last line. runMain is also used by CircularShortBufferTest.
 */
package org.eclipse.stp.b2j.core.jengine.internal.transport.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class CircularObjectBufferTest
{
	/**
	 * Runs a self-test main and returns what it printed.
	 */
	static String runMain(Class c) throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Autoflush so every println reaches bytes before they are read.
		System.setOut(new PrintStream(bytes, true));
		try
		{
			c.getMethod("main", new Class[] { String[].class }).invoke(null, new Object[] { new String[0] });
		}
		finally
		{
			// Restored in finally so a throwing main does not leave later tests printing into
			// bytes.
			System.setOut(out);
		}
		return bytes.toString().trim();
	}

	@Test
	public void keepsOrderAcrossTheWrap()
	{
		CircularObjectBuffer cb = new CircularObjectBuffer(3);
		cb.add("a");
		cb.add("b");
		cb.add("c");
		// Drops a and b from the front; d and e then take the freed slots past the array end, yet
		// get(0) still gives the oldest, c.
		cb.discard(2);
		cb.add("d");
		cb.add("e");
		assertEquals(3, cb.size());
		assertEquals("c", cb.get(0));
		assertEquals("d", cb.get(1));
		assertEquals("e", cb.get(2));
		// Discarding nothing is allowed and changes nothing.
		cb.discard(0);
		assertEquals(3, cb.size());
	}

	@Test
	public void boundsThrow()
	{
		CircularObjectBuffer cb = new CircularObjectBuffer(2);
		try
		{
			cb.get(0);
			fail("get on an empty buffer");
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
		}
		cb.add("a");
		cb.add("b");
		try
		{
			cb.add("c");
			fail("add when full");
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
		}
		try
		{
			cb.get(2);
			fail("get past the size");
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
		}
		try
		{
			cb.discard(3);
			fail("discard of more than the size");
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
		}
		// None of the four failed calls changed the two elements.
		assertEquals(2, cb.size());
		assertEquals("a", cb.get(0));
	}

	@Test
	public void selfTestRunsToTheEnd() throws Exception
	{
		String out = runMain(CircularObjectBuffer.class);
		assertTrue(out, out.startsWith("Added 100 elements OK"));
		assertTrue(out, out.endsWith("Discarded 40 elements\nSize OK"));
	}
}
