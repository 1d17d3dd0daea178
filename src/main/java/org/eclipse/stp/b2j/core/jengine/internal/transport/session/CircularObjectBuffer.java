/*
 * Keeps up to a fixed number of object references in first-in, first-out order in one preallocated
 * array whose slots are reused. add writes at ptr_end, get reads a position counted from
 * ptr_start, and discard drops elements from the front by advancing ptr_start. Each pointer wraps
 * to 0 at the array end. Equal pointers mean either empty or full, so the size count decides
 * which. main is a self-test of these calls.
 */
package org.eclipse.stp.b2j.core.jengine.internal.transport.session;

/**
 * a simple circurlar buffer of objects - no concurrency acesses supported.
 *
 */
public class CircularObjectBuffer 
{
    /**
     * Backing store; its length is the capacity and is fixed at construction.
     */
    Object[] buf;
    
    /**
     * Slot of the oldest element, i.e. logical position 0; stays below buf.length.
     */
    int ptr_start = 0;
    /**
     * Slot the next add writes to.
     */
    int ptr_end = 0;
    
    /**
     * Number of elements held, from 0 to buf.length; separate from the capacity.
     */
    int size = 0;
    
    /**
     * The argument sets only the capacity; a capacity of 0 makes every add throw.
     */
    public CircularObjectBuffer(int size) {
        buf = new Object[size]; 
    }
    

    public Object get(int index) {
        if (index >= this.size) {
            throw new ArrayIndexOutOfBoundsException("index too high ("+index+" > "+size+")");
        }
        if (ptr_start == ptr_end && size == 0) {
            throw new ArrayIndexOutOfBoundsException("No elements in buffer");
        }     
        // One subtraction suffices because ptr_start is below buf.length and index is below size,
        // so the sum is below twice the length: capacity 100, ptr_start 90 and index 15 give slot
        // 105 - 100 = 5.
        index = ptr_start + index;
        if (index >= buf.length) {
            index = index - buf.length;            
        }
        return buf[index];
    }    
    
    public void add(Object s) {
        // The pointers are equal when the buffer is empty as well as when it is full, so size
        // confirms the full case.
        if (ptr_start == ptr_end && size == buf.length) {
            throw new ArrayIndexOutOfBoundsException("No room left in circular buffer");
        }
        buf[ptr_end++] = s;
        if (ptr_end == buf.length) {
            ptr_end = 0;
        }
        size++;
    }
    
    public int size() {
        return size;
    }
    
    /**
     * Drops count elements from the front without clearing their slots, which keep their
     * references until add overwrites them. Since count is at most size, one wrap suffices:
     * capacity 100, ptr_start 80 and count 30 move the start to 10.
     */
    public void discard(int count) {    	
        if (count > size) {
            throw new ArrayIndexOutOfBoundsException("Cannot discard more than entirity of buffer ("+size+") elements");
        }
        ptr_start += count;
        if (ptr_start >= buf.length) {
            ptr_start = ptr_start - buf.length;
        }
        size -= count;
    }


    /**
     * Each failed check prints a stack trace and stops with System.exit(0). Filling all 100 slots
     * wraps ptr_end to 0, and the two discards of 50 bring ptr_start back to 0.
     */
    public static void main(String[] args) {
        CircularObjectBuffer cb = new CircularObjectBuffer(100);
        for (int i = 0; i < 100; i++) {
            cb.add(new Integer(i));
        }
        System.out.println("Added 100 elements OK");
        if (cb.size() != 100) {
            new Exception("Incorrect size reported").printStackTrace();
            System.exit(0);
        }        
        System.out.println("Size OK");
        for (int i = 0; i < 100; i++) {
        	Integer s = (Integer) cb.get(i);
        	if (i != s.intValue()) {
                new Exception("MISMATCH").printStackTrace();
        		System.exit(0);
        	}
        }
        System.out.println("Checked 100 elements OK");
        if (cb.size() != 100) {
            new Exception("Incorrect size reported").printStackTrace();
            System.exit(0);
        }        
        System.out.println("Size OK");
        
        try {
        	cb.add(new Integer(101));
            new Exception("Upper limit failed").printStackTrace();
        	System.exit(0);
        }
        catch (Exception e) {
        	// expected
        }
        System.out.println("Upper limit OK");
        
        cb.discard(50);
        System.out.println("Discarded 50 elements");        
        if (cb.size() != 50) {
            new Exception("Incorrect size reported").printStackTrace();
            System.exit(0);
        }        
        
        System.out.println("Size OK");
                
        for (int i = 0; i < 50; i++) {
        	Integer s = (Integer) cb.get(i);
        	if ((50+i) != s.intValue()) {
                new Exception("MISMATCH").printStackTrace();
        		System.exit(0);
        	}
        }
        System.out.println("Checked 50 elements OK");        
        
        cb.discard(50);
        System.out.println("Discarded 50 elements");        
        if (cb.size() != 0) {
            new Exception("Incorrect size reported").printStackTrace();
            System.exit(0);
        }        
        System.out.println("Size OK");
        try {
            cb.get(0);
            new Exception("Should be empty but returned value").printStackTrace();
            System.exit(0);
        }
        catch (Exception e) {
        	// expected
        }
        System.out.println("Emptiness OK");
                
        for (int i = 0; i < 40; i++) {
            cb.add(new Integer(i));
        }
        System.out.println("Added 40 elements OK");
        if (cb.size() != 40) {
            new Exception("Incorrect size reported").printStackTrace();
            System.exit(0);
        }        
        System.out.println("Size OK");
        for (int i = 0; i < 40; i++) {
        	Integer s = (Integer) cb.get(i);
        	if (s.intValue() != i) {
                new Exception("MISMATCH").printStackTrace();
        		System.exit(0);
        	}
        }
        System.out.println("Checked 40 elements OK");
        cb.discard(40);
        System.out.println("Discarded 40 elements");        
        if (cb.size() != 0) {
            new Exception("Incorrect size reported").printStackTrace();
            System.exit(0);
        }        
        System.out.println("Size OK");
    }
}
