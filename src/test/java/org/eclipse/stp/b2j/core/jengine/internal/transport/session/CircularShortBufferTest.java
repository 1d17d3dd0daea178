/*
 * Runs the same order, bounds and self-test checks on CircularShortBuffer, plus indexOf, which
 * gives a position counted from the oldest element or -1 when absent.
 */
package org.eclipse.stp.b2j.core.jengine.internal.transport.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class CircularShortBufferTest
{
	@Test
	public void keepsOrderAndFindsAcrossTheWrap()
	{
		CircularShortBuffer cb = new CircularShortBuffer(3);
		assertEquals(-1, cb.indexOf((short) 0));
		cb.add((short) 1);
		cb.add((short) 2);
		cb.add((short) 3);
		cb.discard(2);
		cb.add((short) 4);
		// The buffer now holds 3, 4, 3 with the array wrapped, so indexOf(3) must give 0, the
		// oldest copy.
		cb.add((short) 3);
		assertEquals(3, cb.size());
		assertEquals(3, cb.get(0));
		assertEquals(4, cb.get(1));
		assertEquals(0, cb.indexOf((short) 3));
		assertEquals(1, cb.indexOf((short) 4));
		// 1 was discarded, so it is no longer found.
		assertEquals(-1, cb.indexOf((short) 1));
	}

	@Test
	public void boundsThrow()
	{
		CircularShortBuffer cb = new CircularShortBuffer(1);
		try
		{
			cb.get(0);
			fail("get on an empty buffer");
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
		}
		cb.add((short) 7);
		try
		{
			cb.add((short) 8);
			fail("add when full");
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
		}
		try
		{
			cb.get(1);
			fail("get past the size");
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
		}
		try
		{
			cb.discard(2);
			fail("discard of more than the size");
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
		}
		// The failed calls left the single 7 in place.
		assertEquals(7, cb.get(0));
	}

	@Test
	public void selfTestRunsToTheEnd() throws Exception
	{
		String out = CircularObjectBufferTest.runMain(CircularShortBuffer.class);
		assertTrue(out, out.startsWith("Added 100 elements OK"));
		assertTrue(out, out.endsWith("Discarded 40 elements\nSize OK"));
	}
}
