/*
 * Sends tagged, leveled messages to Logcat and to an in-memory history, and later writes that
 * history into a per-owner, per-day file in the app cache. Every level method reaches log, which
 * checks the console and file thresholds separately. File-level entries get a UTC timestamp and go
 * into a 1000-entry RingBuffer. Nothing reaches disk until getLogFile or getLogFilePreview appends
 * device info, the buffered lines and a separator. setLogfileToUser must run first, because no
 * entry is buffered while the owner is empty.
 */
package ch.landerel.ccorebtlib.utils

import android.content.Context
import android.text.format.DateFormat
import android.util.Log

import ch.landerel.ccorebtlib.entities.User
import ch.landerel.ccorebtlib.utilities.SingletonHolder

import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal class Logger private constructor(private val context: Context) {

    /**
     * Instances come from the SingletonHolder base, which is given the private constructor
     * reference and a Context argument.
     */
    companion object : SingletonHolder<Logger, Context>(::Logger)

    /**
     * Holds at most the 1000 newest file-level entries, overwriting the oldest.
     */
    private val logBuffer = RingBuffer<String>(1000)

    /// log levels for forced use
    /// if set, the default console/file log level is ignored
    internal var forcedConsoleLogLevel: Level? = null
    /**
     * Null means isEnabled uses its defaults: INFO for the console and VERBOSE for the file.
     */
    internal var forcedFileLogLevel: Level? = null

    enum class Level(val symbol: String) {
        FATAL("\uD83D\uDD25"),
        ERROR("\u203C\uFE0F"),
        WARN("\u26A0\uFE0F"),
        INFO("\u2139\uFE0F"),
        DEBUG("\uD83D\uDCAC"),
        VERBOSE("\uD83D\uDD2C"),
        NONE("");

        companion object {
            /**
             * Maps each CAppLibLogLevel to the Level of the same name; the when has no else
             * branch.
             */
            fun fromCAppLibLogLevel(level: CAppLibLogLevel): Level {
                return when (level) {
                    CAppLibLogLevel.VERBOSE -> VERBOSE
                    CAppLibLogLevel.DEBUG -> DEBUG
                    CAppLibLogLevel.INFO -> INFO
                    CAppLibLogLevel.WARN -> WARN
                    CAppLibLogLevel.ERROR -> ERROR
                    CAppLibLogLevel.FATAL -> FATAL
                    CAppLibLogLevel.NONE -> NONE
                }
            }
        }
    }

    enum class Destination {
        CONSOLE,
        FILE
    }

    // MARK: Public

    private var logfileOwner: String = ""

    fun verbose(tag: String, message: String) {
        log(tag, message, Level.VERBOSE)
    }

    fun debug(tag: String, message: String) {
        log(tag, message, Level.DEBUG)
    }

    fun info(tag: String, message: String) {
        log(tag, message, Level.INFO)
    }

    fun warn(tag: String, message: String) {
        log(tag, message, Level.WARN)
    }

    fun error(tag: String, message: String) {
        log(tag, message, Level.ERROR)
    }

    fun fatal(tag: String, message: String) {
        log(tag, message, Level.FATAL)
    }

    // MARK: Internal

    @Suppress("TooManyFunctions")
    internal fun v(tag: String, message: String) {
        verbose(tag, message)
    }

    internal fun d(tag: String, message: String) {
        debug(tag, message)
    }

    internal fun i(tag: String, message: String) {
        info(tag, message)
    }

    internal fun w(tag: String, message: String) {
        warn(tag, message)
    }

    internal fun e(tag: String, message: String) {
        error(tag, message)
    }

    internal fun f(tag: String, message: String) {
        fatal(tag, message)
    }

    /**
     * Sets the owner part of the file name. For example, userIdString 42 and appKey abc give
     * 42_abc.
     */
    internal fun setLogfileToUser(user: User) {
        this.logfileOwner = "${user.userIdString}_${user.appKey.appKey}"
    }

    /**
     * Only the file for the current owner and today's date is targeted, because both paths come
     * from the getters; files named for other dates or owners stay.
     */
    internal fun deleteLogFile() {
        info("Logger", "Delete log file.")
        getLogFile()?.delete()
        getLogFilePreview()?.delete()
    }

    /**
     * Builds cacheDir/landerel/logFileName(), creating the folder and the file when they are
     * missing. Returns null only when the folder neither exists nor can be made.
     */
    internal fun getLogFile(): File? {
        // determine cache directory
        val cacheDirectory: File = context.cacheDir
        // create 'landerel'-directory in cache directory, if not already created
        val landerelCachDirectory = File(
            cacheDirectory.toString() + File.separator + "landerel"
        )

        // exists() is checked first, because mkdirs() returns false for a folder that already
        // exists.
        if (landerelCachDirectory.exists() || landerelCachDirectory.mkdirs()) {
            // determine path of log file
            val logFilePath = landerelCachDirectory.toString() + File.separator + logFileName()
            val logFile = File(logFilePath)
            if (!logFile.exists()) {
                try {
                    // A false result is only reported through Log.w, which skips the level checks
                    // and the buffer, and the appends still run.
                    if (!logFile.createNewFile()) {
                        Log.w("Logger", "file could not be created")
                    }
                } catch (ex: IOException) {
                    error("Logger", "Couldn't create log file: ${ex.localizedMessage}")
                }
            }

            // Every call appends a fresh header and the whole buffer, so two calls on the same day
            // repeat entries that are still buffered.
            appendLog(DeviceInfo.deviceInfoString(), logFile)
            appendLogs(logBuffer.toList(), logFile)
            appendLogs(listOf("---", ""), logFile)

            return logFile
        }
        error("Logger", "Could not create folder for log-file.")
        return null
    }

    /**
     * Same steps as getLogFile, but under cacheDir/landerel_PREVIEW, so the file name is the same
     * and only the folder differs.
     */
    internal fun getLogFilePreview(): File? {
        // determine cache directory
        val cacheDirectory: File = context.cacheDir
        // create 'landerel_PREVIEW'-directory in cache directory, if not already created
        val landerelCachDirectory = File(
            cacheDirectory.toString() + File.separator + "landerel_PREVIEW"
        )

        if (landerelCachDirectory.exists() || landerelCachDirectory.mkdirs()) {
            // determine path of log file
            val logFilePath = landerelCachDirectory.toString() + File.separator + logFileName()
            val logFile = File(logFilePath)
            if (!logFile.exists()) {
                try {
                    if (!logFile.createNewFile()) {
                        Log.w("Logger", "file could not be created")
                    }
                } catch (ex: IOException) {
                    error("Logger", "Couldn't create log file: ${ex.localizedMessage}")
                }
            }

            appendLog(DeviceInfo.deviceInfoString(), logFile)
            appendLogs(logBuffer.toList(), logFile)
            appendLogs(listOf("---", ""), logFile)

            return logFile
        }
        error("Logger", "Could not create preview folder for log-file.")
        return null
    }

    // MARK: Private

    private fun isEnabled(destination: Destination, level: Level): Boolean {
        // A level passes when it is at least as severe as the threshold. For example, with active
        // WARN the list is FATAL, ERROR, WARN, so DEBUG is rejected and ERROR accepted.
        val active = when (destination) {
            Destination.CONSOLE -> forcedConsoleLogLevel ?: Level.INFO

            Destination.FILE -> forcedFileLogLevel ?: Level.VERBOSE
        }

        // After this return, the NONE branch below only keeps the when exhaustive.
        if (active == Level.NONE) {
            return false
        }

        val logLevels: MutableList<Level> = mutableListOf()
        when (active) {
            Level.NONE -> logLevels.add(Level.NONE)

            Level.FATAL -> logLevels.add(Level.FATAL)

            Level.ERROR -> logLevels.addAll(listOf(Level.FATAL, Level.ERROR))

            Level.WARN -> logLevels.addAll(listOf(Level.FATAL, Level.ERROR, Level.WARN))

            Level.INFO -> logLevels.addAll(
                listOf(
                    Level.FATAL,
                    Level.ERROR,
                    Level.WARN,
                    Level.INFO
                )
            )

            Level.DEBUG -> logLevels.addAll(
                listOf(
                    Level.FATAL,
                    Level.ERROR,
                    Level.WARN,
                    Level.INFO,
                    Level.DEBUG
                )
            )

            Level.VERBOSE -> logLevels.addAll(
                listOf(
                    Level.FATAL,
                    Level.ERROR,
                    Level.WARN,
                    Level.INFO,
                    Level.DEBUG,
                    Level.VERBOSE
                )
            )
        }

        // A message at Level.NONE never passes, since NONE is in the list only when active is
        // NONE, which already returned.
        return logLevels.contains(level)
    }

    /**
     * The two checks are independent. With the defaults, a DEBUG message is buffered but not
     * printed.
     */
    private fun log(tag: String, message: String, level: Level) {
        if (isEnabled(Destination.CONSOLE, level)) {
            printToConsole(tag, message, level)
        }
        if (isEnabled(Destination.FILE, level)) {
            // Without an owner the entry is dropped rather than kept for later, and this warning
            // is printed whatever the console threshold.
            if (logfileOwner.isEmpty()) {
                printToConsole(tag, "The userID or appKey is not defined, Logger cannot write to log file.", Level.WARN)
                return
            }
            val symbol = level.symbol
            // For example, tag Logger yields "<date>: <symbol>, Logger" followed by 17 dashes,
            // then ": text".
            val text = "$symbol, ${formatTag(tag)}: $message"
            // write to log buffer
            val timeZone = TimeZone.getTimeZone("UTC")
            val dateFormat = SimpleDateFormat("dd.MM.yyyy HH:mm:ss.SSS", Locale.US)
            dateFormat.timeZone = timeZone
            val date = dateFormat.format(Calendar.getInstance(timeZone).time)
            logBuffer.add("$date: $text")
        }
    }

    /**
     * The symbol is joined to the message with no separator. FATAL goes to Log.wtf, and NONE falls
     * back to Log.v.
     */
    private fun printToConsole(tag: String, message: String, level: Level) {
        val text = level.symbol + message
        when (level) {
            Level.NONE -> Log.v(formatTag(tag), text)

            Level.FATAL -> Log.wtf(formatTag(tag), text)

            Level.ERROR -> Log.e(formatTag(tag), text)

            Level.WARN -> Log.w(formatTag(tag), text)

            Level.INFO -> Log.i(formatTag(tag), text)

            Level.DEBUG -> Log.d(formatTag(tag), text)

            Level.VERBOSE -> Log.v(formatTag(tag), text)
        }
    }

    /**
     * Opens the file in append mode on each call. use closes the writer even on failure, and an
     * IOException is printed and swallowed, so the caller never sees it.
     */
    fun appendLog(text: String, logFile: File) {
        try {
            BufferedWriter(FileWriter(logFile, true)).use { bufferedWriter ->
                bufferedWriter.append(text)
                bufferedWriter.newLine()
                bufferedWriter.flush()
            }
        } catch (ex: IOException) {
            ex.printStackTrace()
        }
    }

    /**
     * An empty list returns before the file is opened; otherwise every line goes through one
     * writer.
     */
    fun appendLogs(texts: List<String>, logFile: File) {
        if (texts.isEmpty()) return
        try {
            BufferedWriter(FileWriter(logFile, true)).use { bufferedWriter ->
                texts.forEach {
                    bufferedWriter.append(it)
                    bufferedWriter.newLine()
                }
                bufferedWriter.flush()
            }
        } catch (ex: IOException) {
            ex.printStackTrace()
        }
    }

    // cuts the tag to 23 characters or pads it with '-' up to that length
    private fun formatTag(tag: String): String {
        val length = tag.length
        return if (length > 23) {
            tag.substring(0, 23)
        } else {
            // Formatting 0 with %023d gives 23 zeros, which become 23 dashes, and
            // substring(length) keeps 23 minus length of them. Logger (6) gets 17 dashes, and a
            // 23-character tag gets none.
            val paddingFormat = "%023d"
            val padding = String.format(paddingFormat, 0).replace("0", "-").substring(length)
            "$tag$padding"
        }
    }

    /**
     * Yields al-, the owner, d, the yyyyMMdd date and .elog. The date is taken on each call, so a
     * new day points both getters at a new file.
     */
    private fun logFileName(): String {
        val dateString = DateFormat.format("yyyyMMdd", Date()) as String
        return "al-$logfileOwner" + "d$dateString" + ".elog"
    }
}
