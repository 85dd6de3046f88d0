/*
 * Exercises the storage calls against a JSON file of its own. Each test points the storage.file
 * property at a temporary path, then stores, reads, removes and clears values through both the
 * direct and the callback forms. The callback tests collect what each callback receives in one
 * list, so the asserts check the values and the order of success, fail and complete.
 */
package io.dcloud.uniapp.extapi

import java.io.File
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import uts.sdk.modules.DCloudUniStorage.ClearStorageOptions
import uts.sdk.modules.DCloudUniStorage.GetStorageInfoOptions
import uts.sdk.modules.DCloudUniStorage.GetStorageOptions
import uts.sdk.modules.DCloudUniStorage.RemoveStorageOptions
import uts.sdk.modules.DCloudUniStorage.SetStorageOptions

class UniStorageTest {
    /**
     * The temporary file is deleted at once, so a test starts with no file, which reads as an
     * empty store; deleteOnExit removes whatever the calls later write there.
     */
    private val file = File.createTempFile("storage", ".json").apply { delete(); deleteOnExit() }

    @BeforeTest
    fun pointAtTemporaryFile() {
        System.setProperty("storage.file", file.path)
    }

    @Test
    fun setAndGetSyncAndWithCallbacks() {
        setStorageSync("name", "ann")
        assertEquals("ann", getStorageSync("name"))
        val calls = mutableListOf<Any>()
        setStorage(SetStorageOptions("count", 3, success = { calls.add("set") }, complete = { calls.add("complete") }))
        getStorage(GetStorageOptions("count", success = { calls.add(it.data) }))
        // The 3 that was stored reads back as 3L, since a whole number comes back as a Long.
        assertEquals(listOf<Any>("set", "complete", 3L), calls)
    }

    @Test
    fun missingKey() {
        assertEquals("", getStorageSync("missing"))
        val calls = mutableListOf<String>()
        getStorage(GetStorageOptions("missing", success = { calls.add("success") }, fail = { calls.add("fail") }, complete = { calls.add("complete") }))
        // A missing key makes getStorage call fail and then complete, never success.
        assertEquals(listOf("fail", "complete"), calls)
    }

    @Test
    fun removeClearAndInfo() {
        setStorageSync("a", 1)
        setStorageSync("b", mapOf("x" to 1.5))
        assertEquals(listOf("a", "b"), getStorageInfoSync().keys)
        assertEquals(file.length(), getStorageInfoSync().currentSize)
        removeStorageSync("a")
        removeStorage(RemoveStorageOptions("missing"))
        var keys: List<String>? = null
        getStorageInfo(GetStorageInfoOptions(success = { keys = it.keys }))
        assertEquals(listOf("b"), keys)
        clearStorage(ClearStorageOptions())
        assertEquals(listOf(), getStorageInfoSync().keys)
        setStorageSync("c", true)
        clearStorageSync()
        assertEquals("", getStorageSync("c"))
    }

    @Test
    fun readsWhatAnEarlierRunStored() {
        file.writeText("""{"saved":"earlier","n":2}""")
        assertEquals("earlier", getStorageSync("saved"))
        assertEquals(2L, getStorageSync("n"))
    }
}
