package ch.landerel.ccorebtlib.bluetooth

/**
 * The parts of an advertisement the library uses: the complete local name and the manufacturer
 * specific data.
 *
 * @throws IllegalArgumentException when the advertisement carries no manufacturer data or data of
 * the wrong length.
 */
internal class ScanDiscovery(val address: String, rawAdvBytes: ByteArray) {
    val completeName: String
    val manufacturerData: ScanDiscoveryManufacturerData

    init {
        var name: String? = null
        var manufacturerBytes: ByteArray? = null

        // AD structures: [length][type][data of length - 1], until a zero length or the end.
        var i = 0
        while (i < rawAdvBytes.size) {
            val length = rawAdvBytes[i].toInt() and 0xFF
            if (length == 0 || i + 1 + length > rawAdvBytes.size) {
                break
            }
            val type = rawAdvBytes[i + 1].toInt() and 0xFF
            val data = rawAdvBytes.copyOfRange(i + 2, i + 1 + length)
            when (type) {
                AD_COMPLETE_LOCAL_NAME -> name = String(data, Charsets.UTF_8)
                AD_SHORTENED_LOCAL_NAME -> if (name == null) name = String(data, Charsets.UTF_8)
                AD_MANUFACTURER_SPECIFIC_DATA -> manufacturerBytes = data
            }
            i += 1 + length
        }

        completeName = name ?: ""
        manufacturerData = ScanDiscoveryManufacturerData(
            manufacturerBytes ?: throw IllegalArgumentException("Advertisement of $address has no manufacturer data.")
        )
    }

    companion object {
        private const val AD_SHORTENED_LOCAL_NAME = 0x08
        private const val AD_COMPLETE_LOCAL_NAME = 0x09
        private const val AD_MANUFACTURER_SPECIFIC_DATA = 0xFF
    }
}
