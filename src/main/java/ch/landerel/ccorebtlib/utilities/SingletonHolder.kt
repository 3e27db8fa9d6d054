package ch.landerel.ccorebtlib.utilities

/**
 * Holds one instance per process, created from the argument of the first getInstance call.
 */
open class SingletonHolder<out T, in A>(private val creator: (A) -> T) {

    @Volatile
    private var instance: T? = null

    /**
     * The instance, or null before the first getInstance call.
     */
    val default: T?
        get() = instance

    fun getInstance(arg: A): T {
        instance?.let { return it }

        return synchronized(this) {
            instance ?: creator(arg).also { instance = it }
        }
    }
}
