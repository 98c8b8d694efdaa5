/*
 * Converts SeasonInfo to and from a JSON object whose only known member is seasons; every other
 * member is skipped on read.
 */
package com.example.transsion.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class SeasonInfoJsonAdapter(moshi: Moshi) : JsonAdapter<SeasonInfo>() {

  private val options: JsonReader.Options = JsonReader.Options.of("seasons")

  /**
   * Each element is decoded by the adapter Moshi resolves for Season, so any nested episode lists
   * are handled by that adapter, not here.
   */
  private val nullableListOfSeasonAdapter: JsonAdapter<List<Season>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Season::class.java), emptySet(),
      "seasons")

  /**
   * 32 is the 21-character prefix, plus 10 for "SeasonInfo", plus 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("SeasonInfo").append(')') }

  override fun fromJson(reader: JsonReader): SeasonInfo {
    var seasons: List<Season>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> seasons = nullableListOfSeasonAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return SeasonInfo(
        seasons = seasons
    )
  }

  /**
   * A null SeasonInfo throws. A non-null one with null seasons still writes the seasons name
   * before its value.
   */
  override fun toJson(writer: JsonWriter, value_: SeasonInfo?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("seasons")
    nullableListOfSeasonAdapter.toJson(writer, value_.seasons)
    writer.endObject()
  }
}
