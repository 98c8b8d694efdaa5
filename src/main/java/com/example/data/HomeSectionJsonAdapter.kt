/*
 * Reads and writes HomeSection JSON through Moshi, handing each field to a nested adapter built
 * once in the constructor. fromJson matches keys by their position in options, clears one mask bit
 * per key it sees, and skips unknown keys. When all three keys are present, it calls the primary
 * constructor directly. Otherwise it looks up the defaults constructor by reflection, caches it,
 * and passes the mask so that absent fields get their declared defaults. toJson always writes all
 * three keys, including a null count.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class HomeSectionJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<HomeSection>() {
  /**
   * selectName returns 0, 1 or 2 in this key order, so the when branches below depend on it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("section", "count", "items")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "sectionName")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "count")

  private val listOfMovieBoxItemAdapter: JsonAdapter<List<MovieBoxItem>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, MovieBoxItem::class.java),
      emptySet(), "items")

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("HomeSection").append(')') }

  override fun fromJson(reader: JsonReader): HomeSection {
    var sectionName: String? = null
    var count: Int? = null
    var items: List<MovieBoxItem>? = null
    // Starts with all bits set, and bits 0 to 2 are cleared when section, count and items are
    // read. For example, if only section and items appear, the mask ends as 0xfffffffa.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null for section throws here instead of falling back to the empty default.
          sectionName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sectionName",
              "section", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          count = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          items = listOfMovieBoxItemAdapter.fromJson(reader) ?: throw Util.unexpectedNull("items",
              "items", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This value is -1 with bits 0 to 2 cleared, meaning every key was seen, so the non-null
    // assertions below hold.
    if (mask0 == 0xfffffff8.toInt()) {
      return HomeSection(
        sectionName = sectionName!!,
        count = count,
        items = items!!
      )
    } else {
      @Suppress("DEPRECATION", "UNCHECKED_CAST")
      val localConstructor: Constructor<HomeSection> = this.constructorRef ?:
          HomeSection::class.java.getDeclaredConstructor(String::class.java, Int::class.javaObjectType,
          List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // Mask bits that are still set tell the constructor which parameters to replace with
      // defaults, and the trailing null fills the marker parameter.
      return localConstructor.newInstance(
          sectionName,
          count,
          items,
          mask0,
          null
          
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: HomeSection?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("section")
    stringAdapter.toJson(writer, value_.sectionName)
    writer.name("count")
    nullableIntAdapter.toJson(writer, value_.count)
    writer.name("items")
    listOfMovieBoxItemAdapter.toJson(writer, value_.items)
    writer.endObject()
  }

  /**
   * Volatile so that a constructor cached by one thread is visible to others; a race only repeats
   * the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<HomeSection>? = null
}
