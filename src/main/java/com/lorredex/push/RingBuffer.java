/*
 * Fixed-capacity FIFO backed by an array: add writes at tail, remove and peek read at head, and
 * both indices wrap modulo the capacity.
 */
package com.lorredex.push;

import java.util.AbstractCollection;
import java.util.Iterator;

public final class RingBuffer<E> extends AbstractCollection<E> {

	Object[] elements;
	/**
	 * head and count are read directly by RingBufferIterator.
	 */
	int head;
	private int tail;
	int count;

	public RingBuffer(int capacity) {
		elements = new Object[capacity];
		count = 0;
		head = 0;
		tail = 0;
	}

	public Iterator<E> iterator() {
		return new RingBufferIterator(this);
	}

	@SuppressWarnings("unchecked")
	public E remove() {
		Object r = elements[head];
		// With capacity 4 and head 3, remove reads slot 3 and head wraps to 0.
		head = (head + 1) % elements.length;
		count--;
		return (E) r;
	}

	public boolean add(E t) {
		elements[tail] = t;
		tail = (tail + 1) % elements.length;
		count++;
		return true;
	}

	public int size() {
		return count;
	}

	public boolean isFull() {
		return count == elements.length;
	}

	@SuppressWarnings("unchecked")
	public E peek() {
		return (E) elements[head];
	}

}
