/*
 * Converts YTThumbnails to and from a JSON object with the keys medium, high and default, and one
 * nested adapter handles all three. fromJson records each key it reads by clearing a bit in an int
 * mask. If every key was seen, it builds the value through the plain constructor. Otherwise it
 * calls a reflectively found constructor that takes the mask, and caches that constructor in a
 * volatile field for later calls. toJson writes the three fields in a fixed order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class YTThumbnailsJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<YTThumbnails>() {
  /**
   * The key order here sets the indexes that selectName returns: 0 is medium, 1 is high and 2 is
   * default.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("medium", "high", "default")

  private val nullableYTThumbnailDetailsAdapter: JsonAdapter<YTThumbnailDetails?> =
      moshi.adapter<YTThumbnailDetails?>(YTThumbnailDetails::class.java, emptySet(), "medium")

  /**
   * Filled on the first lookup and volatile so other threads see the cached value; a race between
   * threads only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<YTThumbnails>? = null

  override fun toString(): String = "GeneratedJsonAdapter(YTThumbnails)"

  override fun fromJson(reader: JsonReader): YTThumbnails {
    var medium: YTThumbnailDetails? = null
    var high: YTThumbnailDetails? = null
    var default: YTThumbnailDetails? = null
    // Starts with every bit set; each key that is read clears its own bit (bit 0 medium, bit 1
    // high, bit 2 default).
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          medium = nullableYTThumbnailDetailsAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          high = nullableYTThumbnailDetailsAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          default = nullableYTThumbnailDetailsAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: if only high was read, mask0 is 0xfffffffd and fails this test, so medium and
    // default take their declared defaults.
    if (mask0 == 0xfffffff8.toInt()) {
      // All parameters present, we can call the primary constructor:
      return YTThumbnails(
          medium = medium,
          high = high,
          default = default
      )
    } else {
      // Some parameters are absent, call the synthetic default constructor instead:
      @Suppress("UNCHECKED_CAST") val localConstructor = this.constructorRef ?:
          YTThumbnails::class.java.getDeclaredConstructor(YTThumbnailDetails::class.java,
          YTThumbnailDetails::class.java, YTThumbnailDetails::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          medium,
          high,
          default,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: YTThumbnails?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("medium")
    nullableYTThumbnailDetailsAdapter.toJson(writer, value.medium)
    writer.name("high")
    nullableYTThumbnailDetailsAdapter.toJson(writer, value.high)
    writer.name("default")
    nullableYTThumbnailDetailsAdapter.toJson(writer, value.default)
    writer.endObject()
  }
}
