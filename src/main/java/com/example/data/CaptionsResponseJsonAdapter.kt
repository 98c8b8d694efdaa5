/*
 * Converts CaptionsResponse to and from a JSON object with the keys subject_id, se, ep and
 * captions, using child adapters for String, Int and List<CaptionTrack> that are built from Moshi
 * once per instance. fromJson accepts the keys in any order and records in a bitmask which ones
 * appeared. toJson always writes all four keys in a fixed order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CaptionsResponseJsonAdapter(moshi: Moshi) : JsonAdapter<CaptionsResponse>() {
  /**
   * selectName returns an index into this list, so the key order here must match the branch
   * numbers 0 to 3 in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("subject_id", "se", "ep",
      "captions")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "subjectId")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "season")

  private val listOfCaptionTrackAdapter: JsonAdapter<List<CaptionTrack>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, CaptionTrack::class.java),
      emptySet(), "captions")

  /**
   * Volatile so that a constructor found on one thread is seen by others; if two threads race,
   * both look it up and the later write wins.
   */
  @Volatile
  private var constructorRef: Constructor<CaptionsResponse>? = null

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("CaptionsResponse").append(')') }

  override fun fromJson(reader: JsonReader): CaptionsResponse {
    var result0: String? = null
    var result1: Int? = null
    var result2: Int? = null
    var result3: List<CaptionTrack>? = null
    // Every bit starts set, and reading key n clears bit n; reading only subject_id and captions
    // leaves 0xfffffff6.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          result0 = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          result1 = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          result2 = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          result3 = listOfCaptionTrackAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("captions", "captions", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys and their values are skipped rather than failing the parse.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The mask equals 0xfffffff0 only when all four keys were read.
    if (mask0 == 0xfffffff0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return CaptionsResponse(
          subjectId = result0,
          season = result1,
          episode = result2,
          captions = result3 as List<CaptionTrack>
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<CaptionsResponse> =
          this.constructorRef ?:
              CaptionsResponse::class.java.getDeclaredConstructor(String::class.java,
              Int::class.javaObjectType, Int::class.javaObjectType, List::class.java,
              Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      // The trailing mask tells the defaults constructor which parameters to fill with their
      // declared defaults.
      return localConstructor.newInstance(result0, result1, result2, result3, mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: CaptionsResponse?) {
    if (value_ == null) {
      // Null input is rejected here; wrapping with nullSafe handles null before this method is
      // called.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("subject_id")
    nullableStringAdapter.toJson(writer, value_.subjectId)
    writer.name("se")
    nullableIntAdapter.toJson(writer, value_.season)
    writer.name("ep")
    nullableIntAdapter.toJson(writer, value_.episode)
    writer.name("captions")
    listOfCaptionTrackAdapter.toJson(writer, value_.captions)
    writer.endObject()
  }
}
