/*
 * Exposes the DCloudUniStorage module's storage functions as top-level function-typed values in
 * this package, pairing each options-based call with a Sync variant that takes plain arguments or
 * none.
 */
package io.dcloud.uniapp.extapi

import uts.sdk.modules.DCloudUniStorage.ClearStorageOptions
import uts.sdk.modules.DCloudUniStorage.GetStorageInfoOptions
import uts.sdk.modules.DCloudUniStorage.GetStorageInfoSuccess
import uts.sdk.modules.DCloudUniStorage.GetStorageOptions
import uts.sdk.modules.DCloudUniStorage.RemoveStorageOptions
import uts.sdk.modules.DCloudUniStorage.SetStorageOptions

/**
 * Each property holds a reference to the module's function, so calling it invokes that function
 * directly; the options-based variants return Unit and hand no value back to the caller.
 */
val setStorage: (options: SetStorageOptions) -> Unit = uts.sdk.modules.DCloudUniStorage.setStorage

val setStorageSync: (key: String, data: Any) -> Unit = uts.sdk.modules.DCloudUniStorage.setStorageSync

val getStorage: (options: GetStorageOptions) -> Unit = uts.sdk.modules.DCloudUniStorage.getStorage

/**
 * The declared type is non-null Any.
 */
val getStorageSync: (key: String) -> Any = uts.sdk.modules.DCloudUniStorage.getStorageSync

val getStorageInfo: (options: GetStorageInfoOptions) -> Unit = uts.sdk.modules.DCloudUniStorage.getStorageInfo

val getStorageInfoSync: () -> GetStorageInfoSuccess = uts.sdk.modules.DCloudUniStorage.getStorageInfoSync

val removeStorage: (options: RemoveStorageOptions) -> Unit = uts.sdk.modules.DCloudUniStorage.removeStorage

val removeStorageSync: (key: String) -> Unit = uts.sdk.modules.DCloudUniStorage.removeStorageSync

val clearStorage: (options: ClearStorageOptions) -> Unit = uts.sdk.modules.DCloudUniStorage.clearStorage

val clearStorageSync: () -> Unit = uts.sdk.modules.DCloudUniStorage.clearStorageSync
