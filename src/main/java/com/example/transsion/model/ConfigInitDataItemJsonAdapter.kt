/*
 * Converts ConfigInitDataItem to and from a JSON object with Moshi. Each field goes through a
 * nullable adapter that is built once from the Moshi instance when this adapter is created.
 * fromJson matches keys by their position in options and passes the collected values to the
 * constructor, while toJson always writes all four keys, nulls included.
 */
package com.example.transsion.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class ConfigInitDataItemJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ConfigInitDataItem>() {
  /**
   * The key order here fixes the indexes 0 to 3 that selectName returns in fromJson, so reordering
   * it means changing the when branches to match.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("sourceType",
      "version",
      "configs",
      "code")

  private val nullableInfrasSourceTypeAdapter: JsonAdapter<InfrasSourceType?> =
      moshi.adapter(InfrasSourceType::class.java, emptySet(), "sourceType")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "version")

  /**
   * Using Any hands configs to Moshi's default object adapter, which yields maps, lists, strings,
   * doubles or booleans depending on the JSON.
   */
  private val nullableAnyAdapter: JsonAdapter<Any?> = moshi.adapter(Any::class.java, emptySet(),
      "configs")

  private val nullableConfigInitRspCodeAdapter: JsonAdapter<ConfigInitRspCode?> =
      moshi.adapter(ConfigInitRspCode::class.java, emptySet(), "code")

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("ConfigInitDataItem").append(')') }

  override fun fromJson(reader: JsonReader): ConfigInitDataItem {
    // A key missing from the JSON leaves its value null, which the all-nullable data class
    // accepts; a repeated key keeps its last value.
    var sourceType: InfrasSourceType? = null
    var version: String? = null
    var configs: Any? = null
    var code: ConfigInitRspCode? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> sourceType = nullableInfrasSourceTypeAdapter.fromJson(reader)
        1 -> version = nullableStringAdapter.fromJson(reader)
        2 -> configs = nullableAnyAdapter.fromJson(reader)
        3 -> code = nullableConfigInitRspCodeAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ConfigInitDataItem(
        sourceType = sourceType,
        version = version,
        configs = configs,
        code = code
    )
  }

  override fun toJson(writer: JsonWriter, value_: ConfigInitDataItem?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("sourceType")
    nullableInfrasSourceTypeAdapter.toJson(writer, value_.sourceType)
    writer.name("version")
    nullableStringAdapter.toJson(writer, value_.version)
    writer.name("configs")
    nullableAnyAdapter.toJson(writer, value_.configs)
    writer.name("code")
    nullableConfigInitRspCodeAdapter.toJson(writer, value_.code)
    writer.endObject()
  }
}
