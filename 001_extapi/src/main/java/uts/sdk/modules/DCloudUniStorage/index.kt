package uts.sdk.modules.DCloudUniStorage

import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import java.io.File

/*
 * The storage module: one key-value store kept as a JSON file, read and written on each call, so
 * what one run sets the next run reads. The system property storage.file names the file
 * (storage.json in the working directory by default). The asynchronous forms call success with
 * their result or fail with the reason, then complete.
 */

class SetStorageOptions(
    var key: String,
    var data: Any,
    var success: (() -> Unit)? = null,
    var fail: ((reason: String) -> Unit)? = null,
    var complete: (() -> Unit)? = null,
)

class GetStorageOptions(
    var key: String,
    var success: ((result: GetStorageSuccess) -> Unit)? = null,
    var fail: ((reason: String) -> Unit)? = null,
    var complete: (() -> Unit)? = null,
)

class GetStorageSuccess(var data: Any)

class GetStorageInfoOptions(
    var success: ((result: GetStorageInfoSuccess) -> Unit)? = null,
    var fail: ((reason: String) -> Unit)? = null,
    var complete: (() -> Unit)? = null,
)

/** currentSize is the size of the stored JSON text in bytes. */
class GetStorageInfoSuccess(var keys: List<String>, var currentSize: Number)

class RemoveStorageOptions(
    var key: String,
    var success: (() -> Unit)? = null,
    var fail: ((reason: String) -> Unit)? = null,
    var complete: (() -> Unit)? = null,
)

class ClearStorageOptions(
    var success: (() -> Unit)? = null,
    var fail: ((reason: String) -> Unit)? = null,
    var complete: (() -> Unit)? = null,
)

// Whole numbers read back as Long, others as Double.
private val gson = GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()

private fun storeFile() = File(System.getProperty("storage.file", "storage.json"))

@Suppress("UNCHECKED_CAST")
private fun read(): MutableMap<String, Any> {
    val file = storeFile()
    val store = if (file.exists()) gson.fromJson(file.readText(), LinkedHashMap::class.java) else null
    return (store ?: LinkedHashMap<String, Any>()) as MutableMap<String, Any>
}

private fun write(store: Map<String, Any>) = storeFile().writeText(gson.toJson(store))

private fun <T> settle(action: () -> T, success: (T) -> Unit, fail: ((reason: String) -> Unit)?, complete: (() -> Unit)?) {
    runCatching(action).fold(success) { fail?.invoke(it.message ?: it.toString()) }
    complete?.invoke()
}

val setStorageSync: (key: String, data: Any) -> Unit = { key, data -> write(read().apply { put(key, data) }) }

val setStorage: (options: SetStorageOptions) -> Unit = { options ->
    settle({ setStorageSync(options.key, options.data) }, { options.success?.invoke() }, options.fail, options.complete)
}

/** A missing key gives "". */
val getStorageSync: (key: String) -> Any = { key -> read()[key] ?: "" }

val getStorage: (options: GetStorageOptions) -> Unit = { options ->
    settle({ GetStorageSuccess(read()[options.key] ?: throw NoSuchElementException("data not found")) },
        { options.success?.invoke(it) }, options.fail, options.complete)
}

val getStorageInfoSync: () -> GetStorageInfoSuccess = {
    GetStorageInfoSuccess(read().keys.toList(), storeFile().length())
}

val getStorageInfo: (options: GetStorageInfoOptions) -> Unit = { options ->
    settle(getStorageInfoSync, { options.success?.invoke(it) }, options.fail, options.complete)
}

val removeStorageSync: (key: String) -> Unit = { key -> write(read().apply { remove(key) }) }

val removeStorage: (options: RemoveStorageOptions) -> Unit = { options ->
    settle({ removeStorageSync(options.key) }, { options.success?.invoke() }, options.fail, options.complete)
}

val clearStorageSync: () -> Unit = { write(emptyMap()) }

val clearStorage: (options: ClearStorageOptions) -> Unit = { options ->
    settle(clearStorageSync, { options.success?.invoke() }, options.fail, options.complete)
}
