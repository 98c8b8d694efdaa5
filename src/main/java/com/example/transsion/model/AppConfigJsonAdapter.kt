/*
 * Reads and writes AppConfig JSON for Moshi. fromJson matches each name against a fixed option
 * list and hands the features value to a map adapter. toJson writes that single field back.
 */
package com.example.transsion.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

public class AppConfigJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AppConfig>() {
  /**
   * selectName returns 0 for features and -1 for any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("features")

  private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      Any::class.java), emptySet(), "features")

  public override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("AppConfig").append(')') }

  public override fun fromJson(reader: JsonReader): AppConfig {
    var features: Map<String, Any>? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // A missing features key leaves it null, and a repeated key keeps the last value.
      when (reader.selectName(options)) {
        0 -> features = nullableMapOfStringAnyAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return AppConfig(
        features = features
    )
  }

  public override fun toJson(writer: JsonWriter, value_: AppConfig?) {
    // A null top-level value is rejected, so callers that need null output must wrap this adapter
    // with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("features")
    nullableMapOfStringAnyAdapter.toJson(writer, value_.features)
    writer.endObject()
  }
}
