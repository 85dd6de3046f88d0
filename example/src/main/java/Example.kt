/*
 * Runs each runtime piece once and prints what it gives: storage set, get, info and remove, two
 * typed views over one buffer, a provider lookup and a regular-expression match. It ends with the
 * number equality, toString and console calls.
 */
import io.dcloud.uniapp.extapi.getStorageInfoSync
import io.dcloud.uniapp.extapi.getStorageSync
import io.dcloud.uniapp.extapi.removeStorageSync
import io.dcloud.uniapp.extapi.setStorageSync
import io.dcloud.uts.ArrayBuffer
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UniProvider
import io.dcloud.uts.Uint32Array
import io.dcloud.uts.Uint8Array
import io.dcloud.uts.console
import io.dcloud.uts.getProvider
import io.dcloud.uts.jsreg.JSReg
import io.dcloud.uts.registerProvider

/** A provider of the example's own. */
class ExamplePayment : UniProvider

fun main() {
    setStorageSync("greeting", "hello")
    println("storage get: " + getStorageSync("greeting"))
    println("storage missing key: '" + getStorageSync("missing") + "'")
    println("storage info keys: " + getStorageInfoSync().keys)
    removeStorageSync("greeting")
    println("storage after remove: '" + getStorageSync("greeting") + "'")

    val buffer = ArrayBuffer(8)
    val words = Uint32Array(buffer)
    val bytes = Uint8Array(buffer)
    words.putAuto(0, 4294967295L)
    // Byte 4 is the low byte of the second word, so the bytes read 255, 255, 255, 255, 1, 0, 0, 0
    // and the words read 4294967295 and 1.
    bytes.putAuto(4, 1)
    println("Uint8Array over the buffer: " + bytes.toList())
    println("Uint32Array over the same buffer: " + words.toList())

    UTSAndroid.registerProvider("payment", "example", ExamplePayment::class.java.name)
    println("provider: " + UTSAndroid.getProvider<ExamplePayment>("payment", "example")?.javaClass?.simpleName)

    val match = JSReg("(\\w+)@(\\w+)").exec("mail ann@example now")
    // The match "ann@example" starts at index 5.
    println("JSReg exec: " + match + " at index " + match.index)

    val one: Number = 1
    val oneAndZero: Number = 1.0
    // This prints true only when compiled with the plugin's equality rewrite.
    println("Number 1 == Number 1.0: " + (one == oneAndZero))
    val two: Number = 2.0
    println("Number 2.0 toString(): " + two.toString())
    val count = 5
    console.log("console.log of an Int:", count)
}
