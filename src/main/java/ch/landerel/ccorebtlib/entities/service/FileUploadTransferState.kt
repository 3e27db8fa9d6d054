package ch.landerel.ccorebtlib.entities.service

/**
 * The steps of a car log file upload.
 */
enum class FileUploadTransferState {
    /** The car has been asked for its log file. */
    REQUESTED,
    /** Frames are arriving from the car. */
    TRANSFERRING,
    /** The whole file has arrived and is stored on the phone. */
    RECEIVED,
    /** The file has been uploaded to CCom. */
    UPLOADED,
    /** The car refused or the upload failed; the file, if received, can be sent by e-mail. */
    FAILED
}
