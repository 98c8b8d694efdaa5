/*
 * Maps SearchResult to and from a JSON object with total and items members. It hands the number to
 * Moshi's boxed Int adapter and the list to an adapter built for List<Subject>.
 */
package com.example.transsion.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class SearchResultJsonAdapter(moshi: Moshi) : JsonAdapter<SearchResult>() {

  private val options: JsonReader.Options = JsonReader.Options.of("total", "items")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "total")

  /**
   * The parameterized List type makes Moshi decode each element of items with the Subject adapter
   * it resolves.
   */
  private val nullableListOfSubjectAdapter: JsonAdapter<List<Subject>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Subject::class.java), emptySet(),
      "items")

  /**
   * 34 is the length of "GeneratedJsonAdapter(SearchResult)": 21 + 12 + 1.
   */
  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("SearchResult").append(')') }

  /**
   * total and items stay null when they are absent, and a missing total stays null rather than
   * becoming zero.
   */
  override fun fromJson(reader: JsonReader): SearchResult {
    var total: Int? = null
    var items: List<Subject>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> total = nullableIntAdapter.fromJson(reader)
        1 -> items = nullableListOfSubjectAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return SearchResult(
        total = total,
        items = items
    )
  }

  /**
   * The output always has total before items, matching the order of the options table.
   */
  override fun toJson(writer: JsonWriter, value_: SearchResult?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("total")
    nullableIntAdapter.toJson(writer, value_.total)
    writer.name("items")
    nullableListOfSubjectAdapter.toJson(writer, value_.items)
    writer.endObject()
  }
}
