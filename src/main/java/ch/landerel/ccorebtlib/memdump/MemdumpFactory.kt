package ch.landerel.ccorebtlib.memdump

import io.kaitai.struct.ByteBufferKaitaiStream

class MemdumpFactory {
    companion object {
        // The leading little-endian u16 selects the adapter for the memdump version
        internal fun parse(data: ByteArray): Memdump {
            val stream = ByteBufferKaitaiStream(data)
            // Reads the first two bytes, so shorter data throws here. Versions not listed,
            // including 0, go to CappApi008Adapter.
            return when (stream.readU2le()) {
                1, 2, 3, 4 -> Memdump004Adapter(data)
                5, 6 -> Memdump005Adapter(data)
                7 -> CappApi007Adapter(data)
                else -> CappApi008Adapter(data)
            }
        }
    }
}
