/*
 * Moshi adapter for ConfigInitMobileInfraReq that keeps the class's default parameter values.
 * fromJson records which keys appeared in a bit mask. When both keys appeared it calls the primary
 * constructor directly; otherwise it reflectively calls Kotlin's synthetic defaults constructor,
 * so omitted fields take their declared defaults. toJson always writes both keys.
 */
package com.example.transsion.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class ConfigInitMobileInfraReqJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ConfigInitMobileInfraReq>() {
  private val options: JsonReader.Options = JsonReader.Options.of("sourceVersions", "version")

  private val nullableListOfConfigLocalStateAdapter: JsonAdapter<List<ConfigLocalState>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ConfigLocalState::class.java),
      emptySet(), "sourceVersions")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "version")

  @Volatile
  private var constructorRef: Constructor<ConfigInitMobileInfraReq>? = null

  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("ConfigInitMobileInfraReq").append(')') }

  override fun fromJson(reader: JsonReader): ConfigInitMobileInfraReq {
    var sourceVersions: List<ConfigLocalState>? = null
    var version: String? = null
    // Bit i still set means parameter i was not read: starting from all ones, bit 0 is cleared for
    // sourceVersions and bit 1 for version.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          sourceVersions = nullableListOfConfigLocalStateAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          version = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffc means both low bits are cleared, so both keys were present; a body with only
    // version leaves mask0 at 0xfffffffd and takes the else branch.
    return if (mask0 == 0xfffffffc.toInt()) {
      ConfigInitMobileInfraReq(
          sourceVersions = sourceVersions,
          version = version
      )
    } else {
      val localConstructor: Constructor<ConfigInitMobileInfraReq> =
          this.constructorRef ?: ConfigInitMobileInfraReq::class.java.getDeclaredConstructor(List::class.java,
              String::class.java, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      // The trailing null fills the DefaultConstructorMarker slot, and mask0 tells the constructor
      // which arguments to replace with their defaults.
      localConstructor.newInstance(
          sourceVersions,
          version,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ConfigInitMobileInfraReq?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("sourceVersions")
    nullableListOfConfigLocalStateAdapter.toJson(writer, value_.sourceVersions)
    writer.name("version")
    nullableStringAdapter.toJson(writer, value_.version)
    writer.endObject()
  }
}
