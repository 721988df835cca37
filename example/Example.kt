import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import io.bravovia.lake.models.Config
import io.bravovia.lake.models.reports.AppsReport
import io.bravovia.lake.models.reports.DataReport
import java.util.Date

// Decodes one JSON object of the type named by the argument from standard input, then prints the
// decoded object and the JSON the adapter writes back.
fun main(args: Array<String>) {
    // single() throws unless exactly one argument is given.
    val type = when (args.single()) {
        "Config.Collect" -> Config.Collect::class.java
        "Config.Kinesis" -> Config.Kinesis::class.java
        "Config.Job" -> Config.Job::class.java
        "DataReport" -> DataReport::class.java
        "AppsReport" -> AppsReport::class.java
        else -> throw IllegalArgumentException("unknown type: ${args.single()}")
    }
    // Same setup as AdaptersTest, which checks that the generated adapters are the ones found.
    val moshi = Moshi.Builder().add(Date::class.java, Rfc3339DateJsonAdapter()).addLast(KotlinJsonAdapterFactory()).build()
    val adapter = moshi.adapter<Any>(type)
    // Reads every line until end of input; empty input makes fromJson throw.
    val value = adapter.fromJson(generateSequence(::readLine).joinToString("\n"))
    println(value)
    println(adapter.toJson(value))
}
