/*
 * Runs one direction of the message queue. It observes the queue manager for that direction, and
 * each enqueue triggers a pass. A pass checks preconditions and connection readiness, dequeues one
 * message and hands it to the registered processor. The uplink direction uses one queue with no
 * car, while the downlink direction visits every car that has a filled queue. Subclasses must
 * register a processor and a connection tester, and downlink subclasses must override
 * checkDirectionPrecondition.
 */
package ch.landerel.ccorebtlib.gateway

import ch.landerel.ccorebtlib.entities.internal.CarIdentifier
import ch.landerel.ccorebtlib.messaging.MessageCrypto
import ch.landerel.ccorebtlib.messaging.MessageDecoder
import ch.landerel.ccorebtlib.messaging.MessageProtocol
import ch.landerel.ccorebtlib.utils.Logger

open class MessageHandler(
        queueManager: QueueManager, direction: QueueManager.Direction) : QueueManagerObserverCallback {
    private val direction = direction
    val messageDecoder = MessageDecoder()
    val messageCryptor = MessageCrypto
    val messageQueue = queueManager


    /**
     * Both callbacks are null until registered. A null tester stops every pass before dequeuing.
     */
    private var messageProcessor:((MessageProtocol, CarIdentifier?) -> Unit)? = null
    private var connectionTester:((CarIdentifier?) -> Boolean)? = null

    init {
        // The observer is registered during construction, so an enqueue in this direction triggers
        // processQueue as soon as the base class is built.
        this.messageQueue.registerObserver(QueueManager.Observer(direction = direction, callback =  this))
    }

    override fun queueManagerDidEnqueueItem(item: MessageProtocol) {
        this.processQueue()
    }

    internal open fun checkDirectionPrecondition(car: CarIdentifier?): Boolean {
        if (this.direction == QueueManager.Direction.DOWNLINK) {
            // Downlink handlers must override this check. The base version throws rather than let
            // a message be sent unchecked.
            throw NotImplementedError("Precondition checks should be overridden.")
        }

        return true
    }

    internal fun processQueue() {
        when (this.direction) {
            QueueManager.Direction.UPLINK   -> this.processUplinkQueue()
            QueueManager.Direction.DOWNLINK -> this.processDownloadQueue()
            else                            -> return
        }
    }

    // Process queue has to look different when working with uplink and downlink messages
    internal fun processUplinkQueue() {
        val numberOfMessages = this.messageQueue.queueLength(null, QueueManager.Direction.UPLINK)

        if (numberOfMessages == 0) {
            Logger.default?.info(this.javaClass.simpleName, "No new messages in the uplink queue.")

            return
        }

        // Each uplink pass sends at most one message, even when several are queued. The others
        // wait for later enqueues or passes.
        this.processNext(null)
    }

    internal fun processDownloadQueue() {
        val filledQueues = this.messageQueue.filledDownlinkQueues()

        // Each car with waiting messages gets at most one message per pass, so a car that fails
        // its checks does not block the others.
        filledQueues.forEach { car ->
            this.processNext(car)
        }
    }

    fun processNext(car: CarIdentifier?) {
        if (this.direction == QueueManager.Direction.DOWNLINK && car == null) {
            Logger.default?.error(this.javaClass.simpleName, "Precondition failed for message handler. Direction: ${this.direction}, car: $car.")

            return
        }

        if (!this.checkDirectionPrecondition(car = car)) {
            Logger.default?.warn(this.javaClass.simpleName, "Precondition failed for direction ${this.direction}, car: $car.")

            return
        }

        // A missing tester counts as not ready, so nothing is dequeued.
        val connectionState = this.connectionTester?.invoke(car) ?: false

        if (!connectionState) {
            Logger.default?.warn(this.javaClass.simpleName, "Connection not ready for vehicle $car.")

            return
        }

        val nextMessage = this.messageQueue.dequeue(car = car, direction = this.direction)

        if (nextMessage == null) {
            Logger.default?.info(this.javaClass.simpleName, "No new messages in the queue.")

            return
        }

        this.messageProcessor?.invoke(nextMessage, car)
    }

    internal fun registerMessageProcessor(function:(MessageProtocol, CarIdentifier?) -> Unit) {
        this.messageProcessor = function
    }

    internal fun registerConnectionTester(function:(CarIdentifier?) -> Boolean) {
        this.connectionTester = function
    }
}
