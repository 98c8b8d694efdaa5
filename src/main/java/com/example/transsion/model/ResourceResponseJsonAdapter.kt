/*
 * Reads and writes ResourceResponse as a JSON object with two members, hasResource and
 * resourceDetectors. Each list element is handled by the adapter Moshi supplies for
 * ResourceDetectors, so nested entries are resolved through the same Moshi instance given to the
 * constructor.
 */
package com.example.transsion.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class ResourceResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ResourceResponse>() {

  /**
   * Index 0 maps to hasResource and index 1 to resourceDetectors in the when branches of fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("hasResource", "resourceDetectors")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "hasResource")

  private val nullableListOfResourceDetectorsAdapter:
      JsonAdapter<List<ResourceDetectors>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
      ResourceDetectors::class.java), emptySet(), "resourceDetectors")

  /**
   * 38 is 21 characters for the prefix, 16 for "ResourceResponse" and 1 for the closing
   * parenthesis.
   */
  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("ResourceResponse").append(')') }

  /**
   * Absent members stay null. Unknown members are skipped, name and value, so extra fields in the
   * input do not stop parsing.
   */
  override fun fromJson(reader: JsonReader): ResourceResponse {
    var hasResource: Boolean? = null
    var resourceDetectors: List<ResourceDetectors>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> hasResource = nullableBooleanAdapter.fromJson(reader)
        1 -> resourceDetectors = nullableListOfResourceDetectorsAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ResourceResponse(
        hasResource = hasResource,
        resourceDetectors = resourceDetectors
    )
  }

  /**
   * Throws on a null value; otherwise it emits both members in options order, hasResource first.
   */
  override fun toJson(writer: JsonWriter, value_: ResourceResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("hasResource")
    nullableBooleanAdapter.toJson(writer, value_.hasResource)
    writer.name("resourceDetectors")
    nullableListOfResourceDetectorsAdapter.toJson(writer, value_.resourceDetectors)
    writer.endObject()
  }
}
