/*
 * Converts between JSON objects and SearchResponse for Moshi. fromJson accepts keys in any order,
 * keeps each value in a local and clears one mask bit per key seen. If every key appeared, it
 * calls the primary constructor. Otherwise it passes the mask to Kotlin's defaults constructor,
 * which is looked up once by reflection and then cached. toJson writes the four fields back in a
 * fixed order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * JsonAdapter for [SearchResponse].
 */
public class SearchResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SearchResponse>() {
    /**
     * The index order here must match the when branches in fromJson: query is 0, page 1, total 2
     * and items 3.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("query",
        "page",
        "total",
        "items")

    /**
     * The last argument names the property in Moshi's error messages. The Int adapter below is
     * shared by page and total.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "query")

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "page")

    /**
     * Builds List<MovieBoxItem> as a parameterized type so that each element is decoded with the
     * MovieBoxItem adapter.
     */
    private val listOfMovieBoxItemAdapter:
            JsonAdapter<List<MovieBoxItem>> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
            MovieBoxItem::class.java), emptySet(), "items")

    @Volatile
    private var constructorRef: Constructor<SearchResponse>? = null

    override fun toString(): String = buildString(36) {
            append("GeneratedJsonAdapter(").append("SearchResponse").append(')')
        }

    override fun fromJson(reader: JsonReader): SearchResponse {
        var query: String? = null
        var page: Int? = null
        var total: Int? = null
        var items: List<MovieBoxItem>? = null
        // All 32 bits start set, and each known key clears its own bit, so a set bit marks a field
        // missing from the JSON. A repeated key overwrites the earlier local value.
        var mask0: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // query
                    query = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (0x0001.inv())
                }
                1 -> {
                    // page
                    page = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (0x0002.inv())
                }
                2 -> {
                    // total
                    total = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (0x0004.inv())
                }
                3 -> {
                    // items
                    items = listOfMovieBoxItemAdapter.fromJson(reader) ?: throw
                            // Unlike the other fields, an explicit null for items is rejected,
                            // because the property type is non-null.
                            Util.unexpectedNull("items", "items", reader)
                    mask0 = mask0 and (0x0008.inv())
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // This branch runs only when all four low bits are cleared, meaning every key appeared.
        // items is then non-null, since a null value would have thrown above.
        if (mask0 == 0xFFFFFFF0.toInt()) {
            return SearchResponse(
                query = query,
                page = page,
                total = total,
                items = items!!
            )
        } else {
            // Some fields were absent: use the synthetic defaults constructor
            val localConstructorRef = this.constructorRef
            // Example: JSON with only items gives mask0 = 0xFFFFFFF7, so the constructor uses
            // defaults for query, page and total and keeps the decoded items. If items is missing,
            // its bit stays set and it becomes emptyList().
            return (localConstructorRef ?:
            SearchResponse::class.java.getDeclaredConstructor(
                String::class.java,
                Int::class.javaObjectType,
                Int::class.javaObjectType,
                List::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also {
                        this.constructorRef = it
                    }).newInstance(
                        query,
                        page,
                        total,
                        items,
                        mask0,
                        null
                    )
        }
    }

    /**
     * Writes all four names every time, in declaration order. A null query, page or total passes
     * through the nullable adapters, but a null SearchResponse is refused.
     */
    override fun toJson(writer: JsonWriter, value_: SearchResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("query")
        nullableStringAdapter.toJson(writer, value_.query)
        writer.name("page")
        nullableIntAdapter.toJson(writer, value_.page)
        writer.name("total")
        nullableIntAdapter.toJson(writer, value_.total)
        writer.name("items")
        listOfMovieBoxItemAdapter.toJson(writer, value_.items)
        writer.endObject()
    }
}
