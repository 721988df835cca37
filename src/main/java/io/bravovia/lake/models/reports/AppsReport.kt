/*
 * Carries a list of apps together with battery, client and device parts and optional consent,
 * location, network and telephony parts; apps, battery, client, device, key and uid are required
 * and must not be null.
 */
package io.bravovia.lake.models.reports

import com.squareup.moshi.JsonClass
import io.bravovia.consent.models.ConsentData
import io.bravovia.lake.models.submodels.Application
import io.bravovia.lake.models.submodels.Battery
import io.bravovia.lake.models.submodels.ClientInfo
import io.bravovia.lake.models.submodels.DeviceInfo
import io.bravovia.lake.models.submodels.Network
import io.bravovia.lake.models.submodels.Telephony
import io.bravovia.lake.models.submodels.UserLocation
import java.util.Date

@JsonClass(generateAdapter = true)
data class AppsReport(
    val apps: List<Application>,
    val battery: Battery,
    val client: ClientInfo,
    val consent: ConsentData? = null,
    val device: DeviceInfo,
    val key: String,
    val location: UserLocation? = null,
    val network: Network? = null,
    val telephony: Telephony? = null,
    val uid: String
) {
    /**
     * This sits outside the constructor, so the adapter sets it from the JSON after building the
     * object. If the key is missing it keeps the build time, and version keeps 1.0.
     */
    var date: Date = Date()
    var version: String = "1.0"
}
