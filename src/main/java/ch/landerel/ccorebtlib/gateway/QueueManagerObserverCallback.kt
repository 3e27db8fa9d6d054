/*
 * Tells an observer about each message put into a queue.
 */
package ch.landerel.ccorebtlib.gateway

import ch.landerel.ccorebtlib.messaging.MessageProtocol

interface QueueManagerObserverCallback {
    fun queueManagerDidEnqueueItem(item: MessageProtocol)
}
