package ch.landerel.ccorebtlib.interfaces

import ch.landerel.ccorebtlib.CAppLibError
import ch.landerel.ccorebtlib.entities.service.FileUploadTransferState

import java.nio.file.Path

interface FileUploaderListener {
    /**
     * Progress runs from 0.0 to 1.0; the path is set once the file has been received.
     */
    fun onUpdate(state: FileUploadTransferState, progress: Double, path: Path?)
    fun onFileUploadError(error: CAppLibError)
}
