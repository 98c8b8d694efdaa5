/*
 * Decodes and encodes BaseDto<T> for Moshi, taking the concrete type for T from the types array
 * given when the adapter is built. The code and msg fields use fixed nullable adapters. data goes
 * to whatever adapter Moshi resolves for that type, so BaseDto<ConfigInitData> parses its payload
 * as ConfigInitData.
 */
package com.example.transsion.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Type

public class BaseDtoJsonAdapter<T>(
  moshi: Moshi,
  types: Array<Type>,
) : JsonAdapter<BaseDto<T>>() {
  /**
   * Exactly one type argument is required, otherwise construction fails with
   * IllegalArgumentException.
   */
  init {
    require(types.size == 1) { 
        "TypeVariable mismatch: Expecting 1 type for generic type variables [T], but received ${types.size}" 
    }
}

  private val options: JsonReader.Options = JsonReader.Options.of("code", "msg", "data")

  /**
   * javaObjectType asks Moshi for the boxed Integer adapter, which matches the nullable Int?
   * field.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "code")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "msg")

  private val nullableTNullableAnyAdapter: JsonAdapter<T?> = moshi.adapter(types[0], emptySet(),
      "data")

  public override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("BaseDto").append(')') }

  public override fun fromJson(reader: JsonReader): BaseDto<T> {
    var code: Int? = null
    var msg: String? = null
    var `data`: T? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // Trace: {"code":0,"msg":"ok","extra":1} yields code 0, msg ok and data null. The name extra
      // maps to -1 and is skipped, and absent keys stay null.
      when (reader.selectName(options)) {
        0 -> code = nullableIntAdapter.fromJson(reader)
        1 -> msg = nullableStringAdapter.fromJson(reader)
        2 -> `data` = nullableTNullableAnyAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return BaseDto(
        code = code,
        msg = msg,
        `data` = `data`
    )
  }

  public override fun toJson(writer: JsonWriter, value_: BaseDto<T>?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("code")
    nullableIntAdapter.toJson(writer, value_.code)
    writer.name("msg")
    nullableStringAdapter.toJson(writer, value_.msg)
    writer.name("data")
    nullableTNullableAnyAdapter.toJson(writer, value_.data)
    writer.endObject()
  }
}
