/*
 * Holds three settings types that the generated Moshi adapters read and write; every property has
 * a default, so a key missing from the JSON takes that default.
 */
package io.bravovia.lake.models

import com.squareup.moshi.JsonClass

class Config {
    @JsonClass(generateAdapter = true)
    data class Collect(val locationAddress: Boolean = false, val wifiScan: Boolean = false)

    @JsonClass(generateAdapter = true)
    data class Kinesis(val endpoint: String? = null, val identityId: String? = null, val region: String? = null)

    @JsonClass(generateAdapter = true)
    data class Job(val enabled: Boolean? = false, val interval: Long? = 0)
}
