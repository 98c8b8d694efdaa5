/*
 * Reads and writes HomeResponse JSON with Moshi, delegating each property to its own adapter.
 * fromJson marks which keys appeared in a bit mask, then either calls the constructor directly or
 * reflectively calls the defaults constructor so absent keys get their declared defaults.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class HomeResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<HomeResponse>() {
  /**
   * Indexes match the when branches in fromJson: status is 0, sections is 1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("status", "sections")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "status")

  private val listOfHomeSectionAdapter: JsonAdapter<List<HomeSection>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, HomeSection::class.java),
      emptySet(), "sections")

  @Volatile
  private var constructorRef: Constructor<HomeResponse>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("HomeResponse").append(')') }

  override fun fromJson(reader: JsonReader): HomeResponse {
    reader.beginObject()
    var status: String? = null
    var sections: List<HomeSection>? = null
    // All bits start set; clearing bit 0 records status, clearing bit 1 records sections.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          status = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          // An explicit JSON null for sections throws rather than using the empty default.
          sections = listOfHomeSectionAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("sections", "sections", reader)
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
    // Equals -4 only when both bits were cleared, so both values came from the JSON.
    if (mask0 == 0xfffffffc.toInt()) {
      return HomeResponse(
          status,
          sections as List<HomeSection>
      )
    } else {
      // Looked up once, then cached in the volatile field for later calls.
      val localConstructor = this.constructorRef
          ?: HomeResponse::class.java.getDeclaredConstructor(String::class.java,
              List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      // The mask tells this constructor which arguments to default; with sections absent, bit 1
      // stays set and sections becomes emptyList().
      return localConstructor.newInstance(
          status,
          sections,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: HomeResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("status")
    nullableStringAdapter.toJson(writer, value.status)
    writer.name("sections")
    listOfHomeSectionAdapter.toJson(writer, value.sections)
    writer.endObject()
  }
}
