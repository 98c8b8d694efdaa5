/*
 * Converts MovieBoxItem to and from JSON objects with Moshi, mapping keys such as poster_url and
 * subject_id onto the item's properties. fromJson accepts keys in any order and skips unknown
 * ones. It records which of the nine known keys appeared in a bit mask. It then calls the primary
 * constructor if all nine appeared; otherwise it calls the Kotlin defaults constructor, found by
 * reflection and cached in constructorRef. toJson writes the same nine keys in a fixed order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MovieBoxItemJsonAdapter(moshi: Moshi) : JsonAdapter<MovieBoxItem>() {
  /**
   * The position of each key is the index that selectName returns, so name is 0 and custerIcon is
   * 8; reordering this list would break the when branches and their mask bits.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "poster_url", "slug",
      "subject_id", "badge", "rating", "year", "trailer_url", "custerIcon")

  /**
   * Used for name, slug and subject_id, which reject a JSON null in fromJson and are written
   * unconditionally in toJson.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "posterUrl")

  @Volatile
  private var constructorRef: Constructor<MovieBoxItem>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("MovieBoxItem").append(')') }

  override fun fromJson(reader: JsonReader): MovieBoxItem {
    var name: String? = null
    var posterUrl: String? = null
    var slug: String? = null
    var subjectId: String? = null
    var badge: String? = null
    var rating: String? = null
    var year: String? = null
    var trailerUrl: String? = null
    var custerIcon: String? = null
    // All bits start set, and each key read clears its own bit, from bit 0 for name to bit 8 for
    // custerIcon; e.g. an object with only name and slug leaves -1 and not 1 and not 4, which is
    // 0xFFFFFFFA.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            // A JSON null here throws, naming both the property and the JSON key.
            name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
                reader)
            mask0 = mask0 and (1.inv())
        }
        1 -> {
            // A JSON null is accepted and still clears the bit, so an explicit null replaces
            // whatever default the constructor would supply.
            posterUrl = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and (2.inv())
        }
        2 -> {
            slug = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("slug", "slug",
                reader)
            mask0 = mask0 and (4.inv())
        }
        3 -> {
            subjectId = stringAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("subjectId", "subject_id", reader)
            mask0 = mask0 and (8.inv())
        }
        4 -> {
            badge = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and (16.inv())
        }
        5 -> {
            rating = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and (32.inv())
        }
        6 -> {
            year = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and (64.inv())
        }
        7 -> {
            trailerUrl = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and (128.inv())
        }
        8 -> {
            custerIcon = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and (256.inv())
        }
        -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffe00 is the mask with exactly the low nine bits cleared, meaning every key was seen.
    // The casts below hold because the three required fields already threw on null when read.
    if (mask0 == 0xfffffe00.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return MovieBoxItem(
        name = name as String,
        posterUrl = posterUrl,
        slug = slug as String,
        subjectId = subjectId as String,
        badge = badge,
        rating = rating,
        year = year,
        trailerUrl = trailerUrl,
        custerIcon = custerIcon
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<MovieBoxItem> = this.constructorRef ?:
          MovieBoxItem::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Bits still set in mask0 tell the defaults constructor which arguments to replace with
      // defaults; e.g. a missing rating leaves bit 32 set. The trailing null fills the marker
      // parameter.
      return localConstructor.newInstance(
          name,
          posterUrl,
          slug,
          subjectId,
          badge,
          rating,
          year,
          trailerUrl,
          custerIcon,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: MovieBoxItem?) {
    // Null values are rejected rather than written; callers wanting null support wrap the adapter
    // with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("poster_url")
    // A null posterUrl is handed to the writer as a JSON null.
    nullableStringAdapter.toJson(writer, value_.posterUrl)
    writer.name("slug")
    stringAdapter.toJson(writer, value_.slug)
    writer.name("subject_id")
    stringAdapter.toJson(writer, value_.subjectId)
    writer.name("badge")
    nullableStringAdapter.toJson(writer, value_.badge)
    writer.name("rating")
    nullableStringAdapter.toJson(writer, value_.rating)
    writer.name("year")
    nullableStringAdapter.toJson(writer, value_.year)
    writer.name("trailer_url")
    nullableStringAdapter.toJson(writer, value_.trailerUrl)
    writer.name("custerIcon")
    nullableStringAdapter.toJson(writer, value_.custerIcon)
    writer.endObject()
  }
}
