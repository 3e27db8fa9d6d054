package ch.landerel.ccorebtlib.gateway

import ch.landerel.ccorebtlib.entities.internal.CarIdentifier
import ch.landerel.ccorebtlib.messaging.MessageProtocol
import ch.landerel.ccorebtlib.messaging.MessageType
import ch.landerel.ccorebtlib.utils.Logger
import java.util.LinkedList
import java.util.Queue

/**
 * Maintains a single queue for uplink data and a queue per car for data
 * that goes downlink towards the car.
 */
class QueueManager {
    /**
     * One FIFO holds all uplink data; unlike downlink, it is not split per car.
     */
    var uplinkQueue: Queue<MessageProtocol> = LinkedList()

    // Store the outgoing data that is prepared to be sent to each car
    private var carQueues: MutableMap<CarIdentifier, Queue<MessageProtocol>> = mutableMapOf()

    private var observers: MutableList<Observer> = mutableListOf()

    /**
     * Because this is a data class with an Array field, equality and hashing compare messageTypes
     * by reference, not by content.
     */
    data class Observer(
        val direction: Direction,
        val callback: QueueManagerObserverCallback,
        val messageTypes: Array<MessageType>?, // null = all types
    ) {
        // Registers for every message type in the given direction.
        constructor(direction: Direction, callback: QueueManagerObserverCallback) : this(direction, callback, null)
    }

    enum class Direction {
        UPLINK,
        DOWNLINK,
    }

    /**
     * Observer objects that conform to [QueueManagerObserverCallback] register
     * with this method to receive callbacks when data is enqueued in either
     * network direction. If [messageTypes] is not `null` or empty, the
     * registration is for messages of the specified type only.
     */
    internal fun registerObserver(observer: Observer) {
        // This is only logged and the observer is still added. Duplicates are not filtered, so
        // registering the same observer twice gives two callbacks per item.
        if (observer.messageTypes.isNullOrEmpty()) {
            Logger.default?.debug("KQueueManager", "Don't register queue observer with an empty types array.")
        }
        observers.add(observer)
    }

    /**
     * Add a data element to one of the queues.
     * @param element: Data element
     * @param car: Identify the car (only for downlink data)
     * @param direction: Uplink or downlink
     */
    internal fun enqueue(element: MessageProtocol, car: CarIdentifier? = null, direction: Direction) {
        when (direction) {
            Direction.UPLINK -> {
                uplinkQueue.offer(element)
            }

            else /* .DOWNLINK */ -> {
                // A downlink element without a car is dropped, and the early return skips observer
                // notification.
                if (car == null) {
                    Logger.default?.error("KQueueManager", "Cannot enqueue element without specifying a car.")
                    return
                }

                if (!carQueues.keys.contains(car)) {
                    Logger.default?.info("QueueManager", "Create queue for car $car.")
                    carQueues[car] = LinkedList()
                }

                carQueues[car]?.let {
                    it.offer(element)
                } ?: Logger.default?.error("QueueManager", "Queue for car $car does not exist.")
            }
        }

        // Runs after the element is queued, so a callback can already peek or dequeue it.
        notifyObservers(element, direction)
    }

    /**
     * Remove the first (oldest) data element in the queue for a specific
     * direction and, if downlink, for a specific car.
     * @param car: Identify the car (only applies for down-link queues)
     * @param direction: Uplink or downlink
     * @return data element if there is one in the queue, or `null`
     */
    internal fun dequeue(car: CarIdentifier? = null, direction: Direction): MessageProtocol? {
        // null comes back alike for an empty queue, an unknown car or a missing car, and callers
        // cannot tell these apart.
        var element: MessageProtocol? = null

        when (direction) {
            Direction.UPLINK -> { element = uplinkQueue.poll() }
            Direction.DOWNLINK -> {
                if (car == null) {
                    Logger.default?.error(
                        "QueueManager",
                        "Cannot dequeue element without specifying a car.",
                    )
                }
                else {
                    // This is a lookup only; unlike enqueue, it never creates a queue.
                    carQueues[car]?.let {
                        if (!it.isEmpty()) {
                            element = it.poll()
                        }
                        else {
                            Logger.default?.debug("QueueManager", "Queue for car $car is empty.")
                        }
                    }
                        ?: Logger.default?.debug("QueueManager", "Queue for car $car does not exist.")
                }
            }
        }
        return element
    }

    /**
     * Retrieve (but not remove) the first (oldest) data element for a specific
     * direction and, if downlink, for a specific car.
     * @param car: Identify the car (only applies for down-link queues)
     * @param direction: Uplink or downlink
     * @return data element if there is one in the queue, or `null`
     */
    internal fun peek(car: CarIdentifier? = null, direction: Direction): MessageProtocol? {
        // Leaves the queue unchanged and returns null in the same cases as dequeue.
        var element: MessageProtocol? = null

        when (direction) {
            Direction.UPLINK -> { element = uplinkQueue.peek() }
            Direction.DOWNLINK -> {
                if (car == null) {
                    Logger.default?.error(
                        "QueueManager",
                        "Cannot peek element without specifying a car.",
                    )
                }
                else {
                    carQueues[car]?.let {
                        element = it.peek()
                    }
                        ?: Logger.default?.debug("QueueManager", "Queue for car $car does not exist.")
                }
            }
        }
        return element
    }

    /**
     * Check the length of the specified queue
     * @param car: Identify the car (only applies for down-link queues)
     * @param direction: Uplink or downlink
     * @return Number of data elements in the queue
     */
    internal fun queueLength(car: CarIdentifier? = null, direction: Direction): Int {
        // An unknown or missing car yields 0 rather than an error.
        var length = 0

        when (direction) {
            Direction.UPLINK -> { length = uplinkQueue.count() }
            Direction.DOWNLINK -> {
                if (car == null) {
                    Logger.default?.error(
                        "QueueManager",
                        "Cannot get length of queue without specifying a car.",
                    )
                }
                else {
                    carQueues[car]?.let {
                        length = it.count()
                    }
                        ?: Logger.default?.debug("QueueManager", "Queue for car $car does not exist.")
                }
            }
        }
        return length
    }

    /**
     * Get the list of cars for which there are items waiting in
     * their respective down-link (to car) queue.
     */
    internal fun filledDownlinkQueues(): List<CarIdentifier> {
        val cars = mutableListOf<CarIdentifier>()

        // Counts are checked because emptied queues stay in the map.
        for ((car, queue) in carQueues) {
            if (queue.count() > 0) {
                cars.add(car)
            }
        }
        return cars
    }

    /**
     * Remove the data elements in the down-link (towards car) queue relating to
     * the given car.
     * @param carIdentifier: Identify the car
     */
    internal fun drainQueue(carIdentifier: CarIdentifier) {
        // The emptied queue stays in the map, and an unknown car is a no-op.
        carQueues[carIdentifier]?.removeAll { true }
    }

    /**
     * Empty every queue immediately.
     */
    internal fun reset() {
        // Clears contents but keeps every car entry and every registered observer.
        for (queue in carQueues.values) {
            queue.clear()
        }
        uplinkQueue.clear()
    }

    internal fun notifyObservers(element: MessageProtocol, direction: Direction) {
        // Observers only see their own direction and are called in registration order.
        val interestedObservers = observers.filter { it.direction == direction }

        for (observer in interestedObservers) {
            // null means all types. A non-null empty array matches nothing, so such an observer is
            // never called.
            if (observer.messageTypes != null) {
                if (!observer.messageTypes.contains(element.header.protocolType)) {
                    continue
                }
            }
            observer.callback.queueManagerDidEnqueueItem(element)
        }
    }
}
