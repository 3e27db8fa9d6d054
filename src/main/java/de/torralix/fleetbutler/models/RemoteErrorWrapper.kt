package de.torralix.fleetbutler.models

import de.torralix.fleetbutler_sdk.Callback
import org.json.JSONObject

/**
 * The two values a failed Api request reports, kept together for the Flow path. Both are null when
 * no request was made (invalid input, skipped refresh).
 */
class RemoteErrorWrapper(val error: Callback.Error?, val json: JSONObject?)
