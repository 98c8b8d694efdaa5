/*
 * Converts Staff to and from a JSON object with "name", "role" and "avatar", all going through one
 * nullable String adapter from Moshi. fromJson accepts the keys in any order and keeps matched
 * values in locals. It skips any other keys and builds Staff when the object closes. toJson writes
 * the three names in a fixed order and throws on a null Staff.
 */
package com.example.transsion.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class StaffJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Staff>() {
    /**
     * Position gives the index: name is 0, role is 1 and avatar is 2.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "role", "avatar")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "name")

    /**
     * 21 + 5 + 1 = 27, so the builder never has to grow.
     */
    public override fun toString(): String = buildString(27) {
            append("GeneratedJsonAdapter(").append("Staff").append(')') }

    public override fun fromJson(reader: JsonReader): Staff {
        var name: String? = null
        var role: String? = null
        var avatar: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 without consuming the unmatched name, so the -1 branch skips
            // the name and then its value.
            when (reader.selectName(options)) {
                0 -> name = nullableStringAdapter.fromJson(reader)
                1 -> role = nullableStringAdapter.fromJson(reader)
                2 -> avatar = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Staff(
            name = name,
            role = role,
            avatar = avatar
        )
    }

    public override fun toJson(writer: JsonWriter, value: Staff?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        nullableStringAdapter.toJson(writer, value.name)
        writer.name("role")
        nullableStringAdapter.toJson(writer, value.role)
        writer.name("avatar")
        nullableStringAdapter.toJson(writer, value.avatar)
        writer.endObject()
    }
}
