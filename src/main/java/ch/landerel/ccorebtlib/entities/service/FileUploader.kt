/*
 * Runs one log file download from a car and its upload to CCom. performFileUpload stores the
 * progress callback and asks the action handler to start the transfer; fileTransferStarted and
 * fileTransferUpdated, called from outside, then collect the frames in order into a buffer. On the
 * last frame the bytes go to a file in the app cache, which CLib sends on. The stored callback is
 * the shared state: while it is set the upload counts as running, and finish clears it so at most
 * one final state is reported.
 */
package ch.landerel.ccorebtlib.entities.service

import android.content.Context

import ch.landerel.ccorebtlib.CLib
import ch.landerel.ccorebtlib.Interceptor
import ch.landerel.ccorebtlib.entities.Car
import ch.landerel.ccorebtlib.interfaces.CarActionHandler
import ch.landerel.ccorebtlib.messaging.DataTransfer
import ch.landerel.ccorebtlib.utils.Logger

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.nio.file.Path

/**
 * Fetches the car's log file frame by frame, stores it in the cache and uploads it to CCom.
 */
internal class FileUploader(private val car: Car, private val actionHandler: CarActionHandler, private val context: Context) {

    /**
     * Set only while an upload runs; hasCompleted reads it as the running flag.
     */
    private var progress: ((FileUploadTransferState, Double, Path?) -> Unit)? = null
    private val buffer = ByteArrayOutputStream()
    /**
     * Index the next frame must carry; frames must come as 0, 1, 2 and so on, without gaps or
     * repeats.
     */
    private var nextIndex = 0

    /**
     * True before performFileUpload and once the upload has succeeded or failed.
     */
    internal val hasCompleted: Boolean
        get() = progress == null

    internal fun performFileUpload(progress: (FileUploadTransferState, Double, Path?) -> Unit) {
        this.progress = progress
        progress(FileUploadTransferState.REQUESTED, 0.0, null)
        // Only a refusal is handled here; after success the car is expected to answer through
        // fileTransferStarted.
        actionHandler.performAction(Interceptor.Action.START_FILE_TRANSFER, car, null) { success, error ->
            if (!success) {
                Logger.default?.error(javaClass.simpleName, "Car refused the file transfer: $error")
                finish(FileUploadTransferState.FAILED, 0.0, null)
            }
        }
    }

    /**
     * Status 0 with at least one file starts the transfer; anything else ends it.
     */
    internal fun fileTransferStarted(numberOfFiles: Int, status: Int) {
        if (hasCompleted) return
        Logger.default?.info(javaClass.simpleName, "File transfer started: $numberOfFiles file(s), status $status.")
        // Example: status 0 with 2 files starts the transfer; status 0 with 0 files, or status 1
        // with any count, ends it as FAILED.
        if (status != 0 || numberOfFiles < 1) {
            finish(FileUploadTransferState.FAILED, 0.0, null)
            return
        }
        buffer.reset()
        nextIndex = 0
        progress?.invoke(FileUploadTransferState.TRANSFERRING, 0.0, null)
    }

    internal fun fileTransferUpdated(frame: DataTransfer) {
        if (hasCompleted) return
        // A lost, repeated or reordered frame ends the upload instead of writing bytes out of
        // order.
        if (frame.index != nextIndex) {
            Logger.default?.error(javaClass.simpleName, "Expected frame $nextIndex, got ${frame.index}.")
            finish(FileUploadTransferState.FAILED, 0.0, null)
            return
        }
        buffer.write(frame.data, 0, frame.data.size)
        // Progress is frames received over the frame count: after index 2 of 8, nextIndex is 3 and
        // the fraction 0.375; a count of 0 reports 1.0.
        nextIndex++
        val fraction = if (frame.count > 0) nextIndex.toDouble() / frame.count else 1.0
        if (!frame.isLast) {
            progress?.invoke(FileUploadTransferState.TRANSFERRING, fraction, null)
            return
        }

        // The name joins organisation, vehicle and current milliseconds, so two uploads from one
        // car get different files.
        val path = try {
            val directory = File(context.cacheDir, "landerel_car_logs")
            directory.mkdirs()
            val file = File(directory, "car-${car.organizationId}-${car.vehicleId}-${System.currentTimeMillis()}.log")
            file.writeBytes(buffer.toByteArray())
            file.toPath()
        } catch (e: IOException) {
            Logger.default?.error(javaClass.simpleName, "Unable to store the car's log file: ${e.message}")
            finish(FileUploadTransferState.FAILED, 1.0, null)
            return
        }
        // RECEIVED bypasses finish, so the upload still counts as running until CCom answers.
        progress?.invoke(FileUploadTransferState.RECEIVED, 1.0, path)
        CLib.getInstance(context).sendFileToCCom(path) { uploaded ->
            finish(if (uploaded) FileUploadTransferState.UPLOADED else FileUploadTransferState.FAILED, 1.0, path)
        }
    }

    /**
     * The callback is cleared before its last call, so later frames or a second failure report
     * nothing.
     */
    private fun finish(state: FileUploadTransferState, fraction: Double, path: Path?) {
        val progress = progress ?: return
        this.progress = null
        progress(state, fraction, path)
    }
}
