/*
 * Keeps a growable last-in, first-out stack of ints in an array that starts with eight slots.
 */
package com.android.cache;

public class IntStack {
    private int[] elements = new int[8];
    private int size = 0;
    
    public IntStack() {
    }

    public void add(int i) {
        // When the array is full its capacity doubles, for example from 8 to 16.
        if (elements.length == size) {
            int[] new_elements = new int[size + size];
            
            System.arraycopy(elements, 0, new_elements, 0, size);
            elements = new_elements;
        }
        elements[size++] = i;
    }

	public int pop() {
		--size;
        return elements[size];
	}
}
