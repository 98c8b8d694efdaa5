/*
 * Converts MovieBoxCastMember to and from a JSON object. fromJson matches each key to an index
 * through options and reads its value with one of two shared string adapters. It records which of
 * the seven keys appeared in a bitmask. When every key is present it calls the normal constructor.
 * Otherwise it calls a cached defaults constructor that fills the missing fields from the data
 * class. toJson writes all seven keys in a fixed order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MovieBoxCastMemberJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<MovieBoxCastMember>() {
  /**
   * The position of each name here is the index selectName returns, so it must match the when
   * branches 0 to 6 below.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("name", "character", "avatar", "avatarUrl", "custerIcon", "castIcon", "staffId")

  /**
   * Used only for name; it yields null for a JSON null, and that case is rejected below.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "character")

  /**
   * Filled on the first partial object; two threads may both look it up, and the later result is
   * kept.
   */
  @Volatile
  private var constructorRef: Constructor<MovieBoxCastMember>? = null

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("MovieBoxCastMember").append(')') }

  override fun fromJson(reader: JsonReader): MovieBoxCastMember? {
    var name: String? = null
    var character: String? = null
    var avatar: String? = null
    var avatarUrl: String? = null
    var custerIcon: String? = null
    var castIcon: String? = null
    var staffId: String? = null
    // Each set bit marks a field not yet read; bit i belongs to option index i.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A JSON null for name fails at once, even though the data class gives name a default.
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
              reader)
          mask0 = mask0 and (1.inv())
        }
        1 -> {
          character = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (2.inv())
        }
        2 -> {
          avatar = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (4.inv())
        }
        3 -> {
          avatarUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (8.inv())
        }
        4 -> {
          custerIcon = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (16.inv())
        }
        5 -> {
          castIcon = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (32.inv())
        }
        6 -> {
          staffId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (64.inv())
        }
      }
    }
    reader.endObject()
    // 127.inv() means the low seven bits are all cleared, so every key was read. If only name and
    // avatar appear, mask0 = -1 and ~1 and ~4 = -6, which sends the read to the defaults
    // constructor.
    if (mask0 == 127.inv()) {
      return MovieBoxCastMember(
        name = name!!,
        character = character,
        avatar = avatar,
        avatarUrl = avatarUrl,
        custerIcon = custerIcon,
        castIcon = castIcon,
        staffId = staffId
      )
    } else {
      // Kotlin's defaults constructor takes the seven fields, then the int mask, then the marker
      // argument.
      val localConstructor: Constructor<MovieBoxCastMember> = this.constructorRef ?:
          MovieBoxCastMember::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      // Fields whose bit is still set are replaced by their defaults, so passing null for a
      // missing name is fine.
      return localConstructor.newInstance(
          name,
          character,
          avatar,
          avatarUrl,
          custerIcon,
          castIcon,
          staffId,
          mask0,
          null
      )
    }
  }

  /**
   * Whether the names of null fields appear in the output depends on the writer's serializeNulls
   * setting.
   */
  override fun toJson(writer: JsonWriter, value_: MovieBoxCastMember?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("character")
    nullableStringAdapter.toJson(writer, value_.character)
    writer.name("avatar")
    nullableStringAdapter.toJson(writer, value_.avatar)
    writer.name("avatarUrl")
    nullableStringAdapter.toJson(writer, value_.avatarUrl)
    writer.name("custerIcon")
    nullableStringAdapter.toJson(writer, value_.custerIcon)
    writer.name("castIcon")
    nullableStringAdapter.toJson(writer, value_.castIcon)
    writer.name("staffId")
    nullableStringAdapter.toJson(writer, value_.staffId)
    writer.endObject()
  }
}
