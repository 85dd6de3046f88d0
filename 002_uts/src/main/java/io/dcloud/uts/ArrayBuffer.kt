package io.dcloud.uts

/** byteLength zeroed bytes, shared by every typed array made over them. */
class ArrayBuffer(byteLength: Number) {
    internal val bytes = ByteArray(byteLength.toInt())
}
