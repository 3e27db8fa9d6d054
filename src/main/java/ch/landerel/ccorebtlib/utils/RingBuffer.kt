/*
 * Fixed-capacity circular store that keeps the newest items and returns them oldest first. add
 * moves lastWritten around the array and caps count at capacity; get rebuilds the oldest slot from
 * those two fields.
 */
package ch.landerel.ccorebtlib.utils

import java.util.concurrent.atomic.AtomicInteger

internal class RingBuffer<T>(bufferSize: Int) : Iterable<T>, Cloneable {
    private val buffer = arrayOfNulls<Any>(bufferSize)
    private var lastWritten = -1
    private var count = 0

    constructor(ringBuffer: RingBuffer<T>) : this(ringBuffer.buffer.size) {
        ringBuffer.buffer.copyInto(buffer)
        count = ringBuffer.count
        lastWritten = ringBuffer.lastWritten
    }

    fun add(item: T) {
        // bufferSize must be positive, or this modulo throws. For example, size 3 after four adds
        // has lastWritten 0 and the oldest item in slot 1.
        lastWritten = (lastWritten + 1) % buffer.size
        buffer[lastWritten] = item
        if (count < buffer.size) count++
    }

    // index counts from the oldest stored item
    fun get(index: Int): T {
        if (count == 0 || index >= count || index < 0) throw IndexOutOfBoundsException(index.toString())
        // Once full, the oldest item sits right after lastWritten; before that, items fill slots
        // from 0 in order.
        val startOfQueue = if (count == buffer.size) (lastWritten + 1) % count else 0

        @Suppress("UNCHECKED_CAST")
        return if (count == buffer.size) buffer[(startOfQueue + index) % buffer.size] as T else buffer[index] as T
    }

    val size: Int
        get() = count

    override fun iterator() = object : Iterator<T> {
        private val position = AtomicInteger(0)

        override fun hasNext(): Boolean {
            return position.get() < size
        }

        override fun next(): T {
            return get(position.getAndIncrement())
        }
    }

    fun toList(): List<T> {
        return iterator().asSequence().toList()
    }

    public override fun clone(): RingBuffer<T> {
        return RingBuffer(this)
    }
}
