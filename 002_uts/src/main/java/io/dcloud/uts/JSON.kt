package io.dcloud.uts

import com.google.gson.GsonBuilder

object JSON {
    // Without HTML escaping "a=b" stays as it is instead of becoming "a\u003db".
    private val gson = GsonBuilder().disableHtmlEscaping().create()

    fun stringify(value: Any?): String = gson.toJson(value)
}
