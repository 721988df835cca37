/*
 * Converts DataReport objects to and from JSON objects with Moshi, passing each nested submodel,
 * string and date to an adapter looked up once from the Moshi instance given to the constructor.
 * Reading matches keys against a fixed option list and collects the values into locals. It then
 * builds the report through a reflective constructor that takes a default mask, and afterwards
 * assigns date and version as properties. Writing emits all eleven keys in a fixed order. The only
 * state kept between calls is the cached constructor.
 */
package io.bravovia.lake.models.reports

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import io.bravovia.consent.models.ConsentData
import io.bravovia.lake.models.submodels.Battery
import io.bravovia.lake.models.submodels.ClientInfo
import io.bravovia.lake.models.submodels.DeviceInfo
import io.bravovia.lake.models.submodels.Network
import io.bravovia.lake.models.submodels.Telephony
import io.bravovia.lake.models.submodels.UserLocation
import java.lang.reflect.Constructor
import java.util.Date

class DataReportJsonAdapter(

        moshi: Moshi

) : JsonAdapter<DataReport>() {

    /**
     * Position in this list is the index selectName returns in fromJson, so reordering names
     * requires renumbering every when branch to match.
     */
    private val options = JsonReader.Options.of("battery", "client", "consent", "device", "key", "location", "network", "telephony", "uid", "date", "version")

    private val batteryAdapter: JsonAdapter<Battery> = moshi.adapter(Battery::class.java, emptySet(), "battery")

    private val clientInfoAdapter: JsonAdapter<ClientInfo> = moshi.adapter(ClientInfo::class.java, emptySet(), "client")

    private val nullableConsentDataAdapter: JsonAdapter<ConsentData?> = moshi.adapter(ConsentData::class.java, emptySet(), "consent")

    private val deviceInfoAdapter: JsonAdapter<DeviceInfo> = moshi.adapter(DeviceInfo::class.java, emptySet(), "device")

    /**
     * This one String adapter serves key, uid and version alike; the "key" label is only the field
     * name given at lookup.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "key")

    private val nullableUserLocationAdapter: JsonAdapter<UserLocation?> = moshi.adapter(UserLocation::class.java, emptySet(), "location")

    private val nullableNetworkAdapter: JsonAdapter<Network?> = moshi.adapter(Network::class.java, emptySet(), "network")

    private val nullableTelephonyAdapter: JsonAdapter<Telephony?> = moshi.adapter(Telephony::class.java, emptySet(), "telephony")

    private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(), "date")

    /**
     * Filled by the first lookup in fromJson and reused afterwards; concurrent first calls may
     * each do the lookup, and whichever write lands last is kept.
     */
    @Volatile
    private var constructorRef: Constructor<DataReport>? = null

    /**
     * Battery, client, device, key and uid throw unexpectedNull on a JSON null and missingProperty
     * when absent. Date and version throw on null but may be absent. The defaultable fields accept
     * both. A repeated key overwrites the earlier value.
     */
    override fun fromJson(reader: JsonReader): DataReport? {
        var battery: Battery? = null
        var client: ClientInfo? = null
        var consent: ConsentData? = null
        var device: DeviceInfo? = null
        var key: String? = null
        var location: UserLocation? = null
        var network: Network? = null
        var telephony: Telephony? = null
        var uid: String? = null
        var date: Date? = null
        var version: String? = null
        // Each cleared bit marks a defaulted constructor parameter that was present in the JSON
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> battery = batteryAdapter.fromJson(reader) ?: throw Util.unexpectedNull("battery", "battery", reader)
                1 -> client = clientInfoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("client", "client", reader)
                2 -> {
                    consent = nullableConsentDataAdapter.fromJson(reader)
                    // Clears bit 2, the position of consent among the constructor parameters, so
                    // an explicit JSON null is kept instead of the default; location, network and
                    // telephony below clear bits 5, 6 and 7 the same way.
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> device = deviceInfoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("device", "device", reader)
                4 -> key = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("key", "key", reader)
                5 -> {
                    location = nullableUserLocationAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    network = nullableNetworkAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    telephony = nullableTelephonyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> uid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uid", "uid", reader)
                9 -> date = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("date", "date", reader)
                10 -> version = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version", "version", reader)
                -1 -> {
                    // selectName returned -1 for a key not in options, so both the name and its
                    // whole value are discarded.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Asks for the Kotlin default-arguments constructor: nine properties, then the Int mask,
        // then the marker type. The reflective lookup runs only while constructorRef is still
        // null.
        val constructor = this.constructorRef ?: DataReport::class.java.getDeclaredConstructor(Battery::class.java, ClientInfo::class.java, ConsentData::class.java, DeviceInfo::class.java, String::class.java, UserLocation::class.java, Network::class.java, Telephony::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // Bits still set in mask0 make the constructor use its default for that parameter. For
        // example, JSON giving consent but none of location, network or telephony leaves mask0 at
        // -1 and 0xfffffffb, which is -5, so those three take their defaults.
        val result = constructor.newInstance(battery ?: throw Util.missingProperty("battery", "battery", reader), client
                ?: throw Util.missingProperty("client", "client", reader), consent, device ?: throw Util.missingProperty("device", "device", reader), key
                ?: throw Util.missingProperty("key", "key", reader), location, network, telephony, uid ?: throw Util.missingProperty("uid", "uid", reader), mask0, null)
        // Date and version are not constructor parameters, so they are assigned only when the JSON
        // supplied them; an absent key leaves whatever value the new object already holds.
        date?.let { result.date = it }
        version?.let { result.version = it }
        return result
    }

    /**
     * A null report is rejected rather than written as JSON null; keys are written in the same
     * order as the options list used for reading.
     */
    override fun toJson(writer: JsonWriter, value: DataReport?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("battery")
        batteryAdapter.toJson(writer, value.battery)
        writer.name("client")
        clientInfoAdapter.toJson(writer, value.client)
        writer.name("consent")
        nullableConsentDataAdapter.toJson(writer, value.consent)
        writer.name("device")
        deviceInfoAdapter.toJson(writer, value.device)
        writer.name("key")
        stringAdapter.toJson(writer, value.key)
        writer.name("location")
        nullableUserLocationAdapter.toJson(writer, value.location)
        writer.name("network")
        nullableNetworkAdapter.toJson(writer, value.network)
        writer.name("telephony")
        nullableTelephonyAdapter.toJson(writer, value.telephony)
        writer.name("uid")
        stringAdapter.toJson(writer, value.uid)
        writer.name("date")
        dateAdapter.toJson(writer, value.date)
        writer.name("version")
        stringAdapter.toJson(writer, value.version)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "DataReport" + ")"
    }
}
