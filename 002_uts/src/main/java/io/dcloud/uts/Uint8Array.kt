/*
 * Stores unsigned 8-bit elements in a TypedArray byte buffer. Writes narrow values with toByte,
 * which keeps the low 8 bits, and reads mask the signed byte back into 0..255. Index i maps
 * directly to byte i because each element is one byte wide. The factories fill a new array through
 * relative writes that advance the buffer position. filter, map, slice and subarray read through
 * getAuto and build a new array from a UTSArray of the results. The iterator rewinds the same
 * buffer before it reads.
 */
package io.dcloud.uts

import io.dcloud.uts.utils.toSliceIndex

@Suppress("NON_EXPORTABLE_TYPE")
open class Uint8Array : TypedArray {
    companion object {
        @JvmStatic
        fun of(vararg items: Number): Uint8Array {
            val array = Uint8Array(items.size)
            for (item in items) {
                // Narrowing keeps the low 8 bits, so 300 is stored as 44, and -1 is stored as the
                // byte 0xFF, which reads back as 255.
                array.putAuto(null, item.toByte())
            }
            return array
        }

        public const val BYTES_PER_ELEMENT = Byte.SIZE_BYTES

        @JvmStatic
        fun from(
            arrayLike: Collection<Number>,
            mapFn: ((element: Number, index: Number) -> Number)? = null,
        ): Uint8Array {
            val array = Uint8Array(arrayLike.size)
            var i = 0
            for (element in arrayLike) {
                if (mapFn != null) {
                    // The mapper gets each element and its zero-based position, and its result is
                    // narrowed to a byte just like a plain element.
                    array.putAuto(null, mapFn(element, i).toByte())
                } else {
                    array.putAuto(null, element.toByte())
                }
                i++
            }
            return array
        }
    }

    override var BYTES_PER_ELEMENT: Number = Companion.BYTES_PER_ELEMENT
    override val bytesPerElement: Number
        get() = Companion.BYTES_PER_ELEMENT

    override fun convertValue(value: Number): Number {
        // The value is returned unchanged because putAuto already narrows it to a byte.
        return value
    }

    constructor(length: Number) : super(length)

    constructor(array: Collection<Number>) : super(array)
    constructor(buffer: ArrayBuffer) : super(buffer)
    constructor(buffer: ArrayBuffer, byteOffset: Number? = null, length: Number? = null) : super(
        buffer,
        byteOffset,
        length
    )

    override fun <T: TypedArray> filter(predicate: (value: Number, index: Number, array: T) -> Boolean): Uint8Array {
        val res = UTSArray<Number>()
        val len = size()
        for (i in 0 until len) {
            val value = getAuto(i)
            // The predicate receives the unsigned value from getAuto as an Int in 0..255.
            if(predicate(value.toInt(), i, this as T)) {
                res.add(value.toInt())
            }
        }
        return Uint8Array(res)
    }

    override fun putAuto(index: Int?, value: Number) {
        if (index == null) {
            // This relative put writes at the current position and moves it forward by one byte.
            getByteBuffer().put(value.toByte())
        } else {
            // This absolute put leaves the position unchanged, and the element index is also the
            // byte offset.
            getByteBuffer().put(index, value.toByte())
        }
    }

    override fun <T: TypedArray> map(callbackfn: (value: Number, index: Number, array: T) -> Number): Uint8Array {
        val len = size()
        val result = UTSArray<Number>()
        for(k in 0 until len){
            val value = getAuto(k)
            // The callback result is only converted to Int here, so a result above 255 is passed
            // on to the constructor as it is.
            result.add(callbackfn(value, k, this as T).toInt())
        }
        return Uint8Array(result)
    }

    // Stored byte is read back as an unsigned value in 0..255
    override fun getAuto(index: Int) : Number {
        return getByteBuffer().get(index).toInt() and 0xFF
    }

    override fun slice(start: Number?, end: Number?): Uint8Array {
        val start: Number = start ?: 0
        val end: Number = end ?: this.length.toInt()
        val result = UTSArray<Number>()
        val startIndex = start.toSliceIndex(this.length.toInt())
        val endIndex = end.toSliceIndex(this.length.toInt())
        for(k in startIndex until endIndex){
            result.add(this.getAuto(k))
        }
        return Uint8Array(result)
    }

    override fun subarray(begin: Number?, end: Number?): Uint8Array {
        // Negative positions count back from the end
        val safeBegin: Number = begin?.let { b ->
            if (b < 0) this.length + b else b
        } ?: 0

        val safeEnd: Number = end?.let { e ->
            if (e < 0) this.length + e else e
        } ?: this.length
        val _begin = safeBegin.toInt().coerceIn(0, this.length.toInt())
        // The end is raised to at least the begin, so a crossed range is empty. With length 4,
        // begin 3 and end 1 give an empty result.
        val _end = safeEnd.toInt().coerceIn(_begin, this.length.toInt())
        val list = UTSArray<Number>()
        for (i in _begin until _end) {
            list.push(getAuto(i))
        }
        return Uint8Array(list)
    }

    override operator fun iterator(): Iterator<Number> {
        // The rewind puts the shared buffer position back to 0, so each new iterator starts at the
        // first byte and moves the same position that relative writes use.
        getByteBuffer().rewind()
        return object : Iterator<Number> {
            override fun hasNext(): Boolean = getByteBuffer().remaining() > 0

            override fun next(): Number {
                if (!hasNext()) throw NoSuchElementException()
                // The 0xFF mask turns a signed byte such as -1 into 255.
                return getByteBuffer().get().toInt() and 0xFF
            }
        }
    }
}
