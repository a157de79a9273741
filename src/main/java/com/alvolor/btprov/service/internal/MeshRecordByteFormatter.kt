package com.alvolor.btprov.service.internal

/**
 * Simple formatter to list every byte with two chars.
 */
internal object MeshRecordByteFormatter : Function1<Byte, CharSequence> {
    override fun invoke(input: Byte): CharSequence {
        // Two lowercase hex digits, zero padded and unsigned: 10 gives "0a", -1 gives "ff".
        return String.format("%02x", input)
    }
}
