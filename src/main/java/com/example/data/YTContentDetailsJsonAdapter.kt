/*
 * Reads and writes YTContentDetails as a JSON object with one optional "duration" string. fromJson
 * walks the object's names and records in a bitmask which properties it saw. It then calls the
 * primary constructor, or, when a property was absent, a cached reflective constructor that takes
 * the mask and a marker. toJson writes the property back under the same name. The options table,
 * string adapter and constructor cache are shared by every call on one adapter instance.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class YTContentDetailsJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<YTContentDetails>() {
  private val options: JsonReader.Options = JsonReader.Options.of("duration")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "duration")

  /**
   * Looked up on first need and then reused; volatile so that a reference set by one thread is
   * seen by others, and a race between threads only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<YTContentDetails>? = null

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("YTContentDetails").append(')') }

  override fun fromJson(reader: JsonReader): YTContentDetails {
    var duration: String? = null
    // All bits set means nothing has been seen yet. Reading "duration" clears bit 0, so a present
    // key yields 0xfffffffe, while an empty object leaves -1.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> {
          duration = this.nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    if (mask0 == 0xfffffffe.toInt()) {
      @Suppress("UNCHECKED_CAST")
      return YTContentDetails(
        duration = duration,
      )
    } else {
      val localConstructor: Constructor<YTContentDetails> = this.constructorRef ?:
          YTContentDetails::class.java.getDeclaredConstructor(String::class.java, Int::
          class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef =
          it }
      return localConstructor.newInstance(
          duration,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: YTContentDetails?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("duration")
    this.nullableStringAdapter.toJson(writer, value.duration)
    writer.endObject()
  }
}
