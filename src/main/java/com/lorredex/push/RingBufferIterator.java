/*
 * Walks a RingBuffer from its head for count elements, mapping each step to its wrapped array
 * slot. Removal is not supported.
 */
package com.lorredex.push;

import java.util.Iterator;

final class RingBufferIterator implements Iterator {

	final RingBuffer buffer;

	private int index;

	RingBufferIterator(RingBuffer buffer) {
		this.buffer = buffer;
		index = 0;
	}

	public boolean hasNext() {
		return index < buffer.count;
	}

	public Object next() {
		// With capacity 4, head 3 and index 2, this reads slot 1.
		int i = (buffer.head + index) % buffer.elements.length;
		Object r = buffer.elements[i];
		index++;
		return r;
	}

	public void remove() {
		throw new UnsupportedOperationException();
	}

}
