/*
 * Reads and writes a ConfigInitData object as JSON with the keys version, items and code. The
 * items list is decoded element by element through the adapter Moshi resolves for
 * ConfigInitDataItem, so nested entries follow that adapter's rules. Missing keys stay null and
 * unknown keys are skipped, so neither makes parsing fail, and toJson always emits all three keys.
 */
package com.example.transsion.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

public class ConfigInitDataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ConfigInitData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("version", "items", "code")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "version")

  /**
   * Built from a parameterized List type so that Moshi's collection adapter wraps the item
   * adapter; an empty JSON array yields an empty list, while JSON null yields null.
   */
  private val nullableListOfConfigInitDataItemAdapter:
      JsonAdapter<List<ConfigInitDataItem>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ConfigInitDataItem::class.java),
      emptySet(), "items")

  private val nullableConfigInitRspCodeAdapter: JsonAdapter<ConfigInitRspCode?> =
      moshi.adapter(ConfigInitRspCode::class.java, emptySet(), "code")

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("ConfigInitData").append(')') }

  override fun fromJson(reader: JsonReader): ConfigInitData {
    var version: String? = null
    var items: List<ConfigInitDataItem>? = null
    var code: ConfigInitRspCode? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> version = nullableStringAdapter.fromJson(reader)
        1 -> items = nullableListOfConfigInitDataItemAdapter.fromJson(reader)
        2 -> code = nullableConfigInitRspCodeAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue consumes the whole value, so an unknown key that holds an object or array is
          // passed over without upsetting the loop.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ConfigInitData(
        version = version,
        items = items,
        code = code
    )
  }

  override fun toJson(writer: JsonWriter, value_: ConfigInitData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("version")
    nullableStringAdapter.toJson(writer, value_.version)
    writer.name("items")
    nullableListOfConfigInitDataItemAdapter.toJson(writer, value_.items)
    writer.name("code")
    nullableConfigInitRspCodeAdapter.toJson(writer, value_.code)
    writer.endObject()
  }
}
