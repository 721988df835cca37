/*
 * Converts AppsReport objects to and from JSON objects with Moshi, delegating each property to an
 * adapter fetched once from the Moshi instance when the adapter is built. fromJson accepts names
 * in any order and matches them against a fixed option list. It collects values in locals and
 * records in a bit mask which optional constructor arguments were present. It then builds the
 * report through a cached reflective constructor and assigns date and version afterwards. toJson
 * writes every property in a fixed order, and required properties that are null or absent make
 * reading throw.
 */
package io.bravovia.lake.models.reports

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import io.bravovia.consent.models.ConsentData
import io.bravovia.lake.models.submodels.Application
import io.bravovia.lake.models.submodels.Battery
import io.bravovia.lake.models.submodels.ClientInfo
import io.bravovia.lake.models.submodels.DeviceInfo
import io.bravovia.lake.models.submodels.Network
import io.bravovia.lake.models.submodels.Telephony
import io.bravovia.lake.models.submodels.UserLocation
import java.lang.reflect.Constructor
import java.util.Date

class AppsReportJsonAdapter(moshi: Moshi) : JsonAdapter<AppsReport>() {
    /**
     * Each name's position is the index selectName returns, so the when branches in fromJson
     * depend on this order; inserting or reordering names needs matching branch changes.
     */
    private val options =
        JsonReader.Options.of(
            "apps", "battery", "client",
            "consent", "device", "key", "location",
            "network", "telephony", "uid", "date",
            "version"
        )
    /**
     * The adapter is requested for a parameterized MutableList<Application> type, which on the JVM
     * is the same java.util.List raw type that List uses.
     */
    private val listOfApplicationAdapter: JsonAdapter<List<Application>> =
        moshi.adapter(
            Types.newParameterizedType(
                MutableList::class.java,
                Application::class.java
            ),
            emptySet(), "apps"
        )
    private val batteryAdapter: JsonAdapter<Battery> =
        moshi.adapter(Battery::class.java, emptySet(), "battery")
    private val clientInfoAdapter: JsonAdapter<ClientInfo> =
        moshi.adapter(ClientInfo::class.java, emptySet(), "client")
    /**
     * Only consent, location, network and telephony are read through nullable adapters; every
     * other property treats a JSON null as an error in fromJson.
     */
    private val nullableConsentDataAdapter: JsonAdapter<ConsentData?> =
        moshi.adapter(ConsentData::class.java, emptySet(), "consent")
    private val deviceInfoAdapter: JsonAdapter<DeviceInfo> =
        moshi.adapter(DeviceInfo::class.java, emptySet(), "device")
    /**
     * One String adapter serves key, uid and version; the "key" argument only labels it.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "key")
    private val nullableUserLocationAdapter: JsonAdapter<UserLocation?> =
        moshi.adapter(UserLocation::class.java, emptySet(), "location")
    private val nullableNetworkAdapter: JsonAdapter<Network?> =
        moshi.adapter(Network::class.java, emptySet(), "network")
    private val nullableTelephonyAdapter: JsonAdapter<Telephony?> =
        moshi.adapter(Telephony::class.java, emptySet(), "telephony")
    private val dateAdapter: JsonAdapter<Date> =
        moshi.adapter(Date::class.java, emptySet(), "date")

    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("AppsReport").append(')')
    }

    @Volatile
    private var constructorRef: Constructor<AppsReport>? = null

    override fun fromJson(reader: JsonReader): AppsReport {
        var apps: List<Application>? = null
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
        // Every bit starts set, and a set bit tells the Kotlin synthetic default-arguments
        // constructor to use the default for the parameter at that position. Reading consent
        // clears bit 3 (0xfffffff7), and location, network and telephony clear bits 6, 7 and 8,
        // matching their constructor positions. For example, JSON giving only consent among these
        // yields -1 and ~8 = -9, so the other three get their defaults.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    apps = listOfApplicationAdapter.fromJson(reader)
                    // A present but null value for a required property throws at once, naming the
                    // property and the reader's current path.
                    if (apps == null) {
                        throw Util.unexpectedNull("apps", "apps", reader)
                    }
                }

                1 -> {
                    battery = batteryAdapter.fromJson(reader)
                    if (battery == null) {
                        throw Util.unexpectedNull("battery", "battery", reader)
                    }
                }

                2 -> {
                    client = clientInfoAdapter.fromJson(reader)
                    if (client == null) {
                        throw Util.unexpectedNull("client", "client", reader)
                    }
                }

                3 -> {
                    // An explicit JSON null is accepted here and still clears the bit, so the
                    // report receives null rather than the parameter's default.
                    consent = nullableConsentDataAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }

                4 -> {
                    device = deviceInfoAdapter.fromJson(reader)
                    if (device == null) {
                        throw Util.unexpectedNull("device", "device", reader)
                    }
                }

                5 -> {
                    key = stringAdapter.fromJson(reader)
                    if (key == null) {
                        throw Util.unexpectedNull("key", "key", reader)
                    }
                }

                6 -> {
                    location = nullableUserLocationAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }

                7 -> {
                    network = nullableNetworkAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }

                8 -> {
                    telephony = nullableTelephonyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }

                9 -> {
                    uid = stringAdapter.fromJson(reader)
                    if (uid == null) {
                        throw Util.unexpectedNull("uid", "uid", reader)
                    }
                }

                10 -> {
                    date = dateAdapter.fromJson(reader)
                    if (date == null) {
                        throw Util.unexpectedNull("date", "date", reader)
                    }
                }

                11 -> {
                    version = stringAdapter.fromJson(reader)
                    if (version == null) {
                        throw Util.unexpectedNull("version", "version", reader)
                    }
                }

                -1 -> {
                    // selectName does not consume an unmatched name, so the name is skipped before
                    // its value; unknown properties are ignored rather than rejected.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        var localConstructor: Constructor<AppsReport>? = constructorRef
        if (localConstructor == null) {
            // The parameter types must match the synthetic constructor exactly: the ten declared
            // parameters, then the Int mask and the marker type. date and version are not among
            // them.
            localConstructor = AppsReport::class.java.getDeclaredConstructor(
                MutableList::class.java,
                Battery::class.java, ClientInfo::class.java, ConsentData::class.java,
                DeviceInfo::class.java, String::class.java, UserLocation::class.java,
                Network::class.java, Telephony::class.java, String::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            this.constructorRef = localConstructor
        }

        // Absent required properties are detected only here, after the whole object has been read,
        // and the first absent one in argument order is the one reported. The trailing null fills
        // the marker parameter.
        val result: AppsReport = localConstructor.newInstance(
            apps ?: throw Util.missingProperty("apps", "apps", reader),
            battery ?: throw Util.missingProperty("battery", "battery", reader),
            client ?: throw Util.missingProperty("client", "client", reader),
            consent,
            device ?: throw Util.missingProperty("device", "device", reader),
            key ?: throw Util.missingProperty("key", "key", reader),
            location,
            network, telephony, uid ?: throw Util.missingProperty("uid", "uid", reader),
            mask0, null
        )
        // When the JSON lacks date or version, the value the freshly constructed report already
        // holds is kept instead of being overwritten.
        result.date = date ?: result.date
        result.version = version ?: result.version

        return result
    }

    override fun toJson(writer: JsonWriter, value: AppsReport?) {
        // A null report is rejected rather than written; callers needing null output wrap this
        // adapter with nullSafe, as the message says.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("apps")
        listOfApplicationAdapter.toJson(writer, value.apps)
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
        // Every property is written; a null optional one is kept as JSON null only when the
        // writer serializes nulls.
        writer.name("date")
        dateAdapter.toJson(writer, value.date)
        writer.name("version")
        stringAdapter.toJson(writer, value.version)
        writer.endObject()
    }
}
