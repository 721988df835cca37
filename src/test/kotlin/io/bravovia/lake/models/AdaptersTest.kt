/*
 * Checks that all five model types get Moshi's generated adapters, and that those adapters
 * round-trip exact JSON, skip unknown keys, apply defaults and reject null or missing required
 * values. All tests share one Moshi instance. Results are compared as exact strings, so key order
 * in the fixtures must follow property declaration order.
 */
package io.bravovia.lake.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import io.bravovia.lake.models.reports.AppsReport
import io.bravovia.lake.models.reports.DataReport
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.util.Date

class AdaptersTest {
    /**
     * Date has no built-in adapter, so the RFC 3339 one is registered. addLast places the
     * reflective factory after Moshi's own lookup, so classes with generated adapters don't fall
     * back to reflection.
     */
    private val moshi = Moshi.Builder().add(Date::class.java, Rfc3339DateJsonAdapter()).addLast(KotlinJsonAdapterFactory()).build()

    // Gets the adapter as a caller does, and checks that Moshi found the generated one.
    private fun <T> adapter(type: Class<T>): JsonAdapter<T> =
        moshi.adapter(type).also { assertTrue(it.toString().startsWith("GeneratedJsonAdapter("), it.toString()) }

    /**
     * The fixtures double as expected output, so each key must appear in declaration order.
     */
    private val collect = """{"locationAddress":true,"wifiScan":true}"""
    private val kinesis = """{"endpoint":"https://kinesis.test","identityId":"pool:1","region":"eu-west-1"}"""
    private val job = """{"enabled":true,"interval":60000}"""
    /**
     * This report tail has no opening brace; dataReport adds one, and appsReport puts apps first
     * to match its first constructor slot. date and version come last because body properties are
     * written after constructor ones.
     */
    private val report = """"battery":{},"client":{},"consent":{},"device":{},"key":"k1","location":{},"network":{},""" +
        """"telephony":{},"uid":"u1","date":"2026-01-02T03:04:05.000Z","version":"2.1"}"""
    private val dataReport = "{$report"
    private val appsReport = """{"apps":[{},{}],$report"""

    @Test
    fun readsAndWritesCollect() {
        val adapter = adapter(Config.Collect::class.java)
        assertEquals(Config.Collect(locationAddress = true, wifiScan = true), adapter.fromJson(collect))
        assertEquals(collect, adapter.toJson(Config.Collect(locationAddress = true, wifiScan = true)))
    }

    @Test
    fun readsAndWritesKinesis() {
        val adapter = adapter(Config.Kinesis::class.java)
        val value = Config.Kinesis("https://kinesis.test", "pool:1", "eu-west-1")
        assertEquals(value, adapter.fromJson(kinesis))
        assertEquals(kinesis, adapter.toJson(value))
    }

    @Test
    fun readsAndWritesJob() {
        val adapter = adapter(Config.Job::class.java)
        assertEquals(Config.Job(enabled = true, interval = 60000), adapter.fromJson(job))
        assertEquals(job, adapter.toJson(Config.Job(enabled = true, interval = 60000)))
    }

    @Test
    fun readsAndWritesDataReport() {
        val adapter = adapter(DataReport::class.java)
        val value = adapter.fromJson(dataReport)!!
        assertEquals(listOf("k1", "u1"), listOf(value.key, value.uid))
        // The nullable parts are included here; each is {} in the fixture, so each must decode to
        // an object rather than stay null.
        listOf(value.battery, value.client, value.consent, value.device, value.location, value.network, value.telephony)
            .forEach { assertNotNull(it) }
        // These are the epoch milliseconds for the fixture timestamp, showing that the JSON value
        // replaced the construction time.
        assertEquals(Date(1767323045000), value.date)
        assertEquals("2.1", value.version)
        // The exact match also shows that the date is written back in the same millisecond RFC
        // 3339 form.
        assertEquals(dataReport, adapter.toJson(value))
    }

    @Test
    fun readsAndWritesAppsReport() {
        val adapter = adapter(AppsReport::class.java)
        val value = adapter.fromJson(appsReport)!!
        // The two empty objects in the fixture decode to two Application instances.
        assertEquals(2, value.apps.size)
        assertEquals(listOf("k1", "u1"), listOf(value.key, value.uid))
        listOf(value.battery, value.client, value.consent, value.device, value.location, value.network, value.telephony)
            .forEach { assertNotNull(it) }
        assertEquals(Date(1767323045000), value.date)
        assertEquals("2.1", value.version)
        assertEquals(appsReport, adapter.toJson(value))
    }

    @Test
    fun absentKeyTakesDefaultAndPresentNullIsKept() {
        // enabled is missing, so it takes its default of false; interval is present as null, and
        // its nullable type keeps that null instead of the default 0.
        assertEquals(Config.Job(enabled = false, interval = null), adapter(Config.Job::class.java).fromJson("""{"interval":null}"""))
    }

    @Test
    fun unknownKeysAreSkipped() {
        // Nested objects, arrays and a null test skipping of whole values, and the trailing comma
        // lets any fixture body follow.
        val unknown = """{"extra":{"a":[1,{"b":null}]},"list":[{},[2]],"""
        for ((type, json) in listOf(Config.Collect::class.java to collect, Config.Kinesis::class.java to kinesis,
                Config.Job::class.java to job, DataReport::class.java to dataReport, AppsReport::class.java to appsReport)) {
            @Suppress("UNCHECKED_CAST")
            val adapter = adapter(type) as JsonAdapter<Any>
            // substring(1) drops the fixture's opening brace; output equal to the plain fixture
            // means the unknown keys were skipped on read and not written back.
            assertEquals(json, adapter.toJson(adapter.fromJson(unknown + json.substring(1))))
        }
    }

    @Test
    fun nullForNonNullPropertyFails() {
        // wifiScan is a non-null Boolean, so an explicit null fails even though the property has a
        // default; only a missing key takes the default.
        val collectError = assertThrows<JsonDataException> { adapter(Config.Collect::class.java).fromJson("""{"wifiScan":null}""") }
        assertTrue(collectError.message!!.contains("wifiScan"), collectError.message)
        // Swaps the key's value for null; the error message must name the property.
        val dataError = assertThrows<JsonDataException> { adapter(DataReport::class.java).fromJson(dataReport.replace("\"k1\"", "null")) }
        assertTrue(dataError.message!!.contains("key"), dataError.message)
        val appsError = assertThrows<JsonDataException> { adapter(AppsReport::class.java).fromJson(appsReport.replace("[{},{}]", "null")) }
        assertTrue(appsError.message!!.contains("apps"), appsError.message)
    }

    @Test
    fun absentRequiredPropertyFails() {
        // The uid pair is removed together with its trailing comma so the JSON stays valid.
        val dataError = assertThrows<JsonDataException> { adapter(DataReport::class.java).fromJson(dataReport.replace(""""uid":"u1",""", "")) }
        assertTrue(dataError.message!!.contains("uid"), dataError.message)
        val appsError = assertThrows<JsonDataException> { adapter(AppsReport::class.java).fromJson(appsReport.replace(""""apps":[{},{}],""", "")) }
        assertTrue(appsError.message!!.contains("apps"), appsError.message)
    }

    @Test
    fun reportWithoutDateOrVersionKeepsClassValues() {
        // Cuts at the date key and closes the object again, leaving a report that ends after
        // "uid":"u1"}.
        val plain = dataReport.substringBefore(""","date"""") + "}"
        val before = Date()
        val data = adapter(DataReport::class.java).fromJson(plain)!!
        // Reuses the same body with an empty apps list, since apps is required.
        val apps = adapter(AppsReport::class.java).fromJson("""{"apps":[],${plain.substring(1)}""")!!
        for ((date, version) in listOf(data.date to data.version, apps.date to apps.version)) {
            // The initializer runs while fromJson builds the object, so the date falls between the
            // two clock reads.
            assertTrue(date in before..Date(), "$date")
            assertEquals("1.0", version)
        }
    }
}
