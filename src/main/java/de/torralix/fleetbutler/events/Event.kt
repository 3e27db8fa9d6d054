package de.torralix.fleetbutler.events

/**
 * Wraps a value posted through LiveData that stands for something that happened (a click, an
 * error) rather than for state. Observers read it as content.
 */
open class Event<out T>(val content: T)
