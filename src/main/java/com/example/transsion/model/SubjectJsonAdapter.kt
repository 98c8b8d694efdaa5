/*
 * Converts Subject values to and from JSON objects with Moshi, handing each field to a nested
 * adapter looked up once from the Moshi instance at construction. Reading walks the object's names
 * once, maps each name to an index through a fixed option table, and keeps the decoded value in a
 * local variable. Names it does not know are skipped. Once the object closes, a Subject is built
 * from all locals, so any field missing from the input stays null. Writing emits all 42 fields in
 * the same fixed order, so whether null entries appear depends on the writer's serializeNulls
 * setting.
 */
package com.example.transsion.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * The Moshi instance is used only while the fields initialize to fetch nested adapters, and it is
 * not kept, so later Moshi configuration changes have no effect on an adapter that already exists.
 */
public class SubjectJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Subject>() {
    /**
     * The position of each name here is the branch number used in fromJson. For example, "dl" sits
     * at index 15, so branch 15 stores it in dl, which later becomes Subject.download. Inserting
     * or reordering a name shifts every index after it, so the when branches must be renumbered to
     * match. Four JSON names differ from their property names: imdbRatingValue, dl, firstEp and
     * favInfo.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("subjectId", "subjectType",
        "title", "countryName", "cover", "releaseDate", "description", "duration", "durationSeconds",
        "genre", "tags", "imdbRatingValue", "language", "hasResource", "ops", "dl", "resourceDetectors",
        "stills", "trailer", "series", "totalEpisode", "staffList", "dubs", "playUrl", "corner",
        "restrictLevel", "restrictKid", "seenStatus", "viewers", "wantToSeeCount", "vipInfo",
        "isCam", "contentRating", "category", "builtIn",
        "firstEp",      // shortTVFirstEp
        "favInfo",      // shortTVFavInfo
        "coinPerEp",
        "seNum",
        "season",
        "appointmentCnt",
        "likeStatus")

    /**
     * One String adapter serves every string field, not only subjectId. The last argument only
     * labels Moshi's lookup errors and has no effect on parsing.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "subjectId")

    /**
     * The boxed Integer type makes Moshi return a null-tolerant adapter, so a JSON null reads as
     * null instead of failing as a primitive int would. This adapter is shared by every Int?
     * field.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
        "subjectType")

    /**
     * Also used for stills, which is typed as Cover as well.
     */
    private val nullableCoverAdapter: JsonAdapter<Cover?> = moshi.adapter(Cover::class.java, emptySet(),
        "cover")

    /**
     * Builds the runtime type List<String> explicitly, because a Kotlin class literal cannot carry
     * the element type that Moshi needs.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
        "tags")

    /**
     * Boxed Boolean for the same null tolerance as the Int adapter. It is shared by hasResource,
     * series, isCam and builtIn.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
        emptySet(), "hasResource")

    /**
     * Reads the JSON key "dl". The "download" label matches the Subject property that receives the
     * value.
     */
    private val nullableSubjectDlAdapter: JsonAdapter<SubjectDl?> = moshi.adapter(SubjectDl::class.java,
        emptySet(), "download")

    private val nullableListOfResourceDetectorsAdapter: JsonAdapter<List<ResourceDetectors>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, ResourceDetectors::class.java),
        emptySet(), "resourceDetectors")

    private val nullableTrailerAdapter: JsonAdapter<Trailer?> = moshi.adapter(Trailer::class.java,
        emptySet(), "trailer")

    private val nullableListOfStaffAdapter: JsonAdapter<List<Staff>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Staff::class.java), emptySet(),
        "staffList")

    private val nullableListOfDubsInfoAdapter: JsonAdapter<List<DubsInfo>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, DubsInfo::class.java),
        emptySet(), "dubs")

    private val nullablePlayUrlAdapter: JsonAdapter<PlayUrl?> = moshi.adapter(PlayUrl::class.java,
        emptySet(), "playUrl")

    /**
     * Boxed Long, shared by viewers, wantToSeeCount and appointmentCnt. These counts are read as
     * 64-bit, so values beyond the Int range still parse.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
        emptySet(), "viewers")

    private val nullableVipInfoAdapter: JsonAdapter<VipInfo?> = moshi.adapter(VipInfo::class.java,
        emptySet(), "vipInfo")

    private val nullableShortTVItemAdapter: JsonAdapter<ShortTVItem?> =
        moshi.adapter(ShortTVItem::class.java, emptySet(), "shortTVFirstEp")

    private val nullableShortTVFavInfoAdapter: JsonAdapter<ShortTVFavInfo?> =
        moshi.adapter(ShortTVFavInfo::class.java, emptySet(), "shortTVFavInfo")

    /**
     * Every field starts as null and only changes when its name appears. An empty object therefore
     * yields a Subject whose fields are all null. If a name appears twice, the later value
     * overwrites the earlier one.
     */
    public override fun fromJson(reader: JsonReader): Subject? {
        var subjectId: String? = null
        var subjectType: Int? = null
        var title: String? = null
        var countryName: String? = null
        var cover: Cover? = null
        var releaseDate: String? = null
        var description: String? = null
        var duration: String? = null
        var durationSeconds: Int? = null
        var genre: String? = null
        var tags: List<String>? = null
        var imdbRate: String? = null
        var language: String? = null
        var hasResource: Boolean? = null
        var ops: String? = null
        var dl: SubjectDl? = null
        var resourceDetectors: List<ResourceDetectors>? = null
        var stills: Cover? = null
        var trailer: Trailer? = null
        var series: Boolean? = null
        var totalEpisode: Int? = null
        var staffList: List<Staff>? = null
        var dubs: List<DubsInfo>? = null
        var playUrl: PlayUrl? = null
        var corner: String? = null
        var restrictLevel: String? = null
        var restrictKid: Int? = null
        var seenStatus: Int? = null
        var viewers: Long? = null
        var wantToSeeCount: Long? = null
        var vipInfo: VipInfo? = null
        var isCam: Boolean? = null
        var contentRating: String? = null
        var category: String? = null
        var builtIn: Boolean? = null
        var shortTVFirstEp: ShortTVItem? = null
        var shortTVFavInfo: ShortTVFavInfo? = null
        var coinPerEp: Int? = null
        var seNum: Int? = null
        var season: Int? = null
        var appointmentCnt: Long? = null
        var likeStatus: Int? = null
        // Fails unless the next token starts a JSON object. A top-level JSON null is not accepted
        // here.
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName compares the upcoming name against the prepared options and returns its
            // index. It returns -1 for any name not in the table, which sends control to the skip
            // branch.
            when (reader.selectName(options)) {
                0 -> subjectId = nullableStringAdapter.fromJson(reader)
                1 -> subjectType = nullableIntAdapter.fromJson(reader)
                2 -> title = nullableStringAdapter.fromJson(reader)
                3 -> countryName = nullableStringAdapter.fromJson(reader)
                4 -> cover = nullableCoverAdapter.fromJson(reader)
                5 -> releaseDate = nullableStringAdapter.fromJson(reader)
                6 -> description = nullableStringAdapter.fromJson(reader)
                7 -> duration = nullableStringAdapter.fromJson(reader)
                8 -> durationSeconds = nullableIntAdapter.fromJson(reader)
                9 -> genre = nullableStringAdapter.fromJson(reader)
                10 -> tags = nullableListOfStringAdapter.fromJson(reader)
                11 -> imdbRate = nullableStringAdapter.fromJson(reader)
                12 -> language = nullableStringAdapter.fromJson(reader)
                // A JSON null passed to any nested adapter yields null, so an explicit null and a
                // missing key leave the local in the same state.
                13 -> hasResource = nullableBooleanAdapter.fromJson(reader)
                14 -> ops = nullableStringAdapter.fromJson(reader)
                15 -> dl = nullableSubjectDlAdapter.fromJson(reader)
                16 -> resourceDetectors = nullableListOfResourceDetectorsAdapter.fromJson(reader)
                17 -> stills = nullableCoverAdapter.fromJson(reader)
                18 -> trailer = nullableTrailerAdapter.fromJson(reader)
                19 -> series = nullableBooleanAdapter.fromJson(reader)
                20 -> totalEpisode = nullableIntAdapter.fromJson(reader)
                21 -> staffList = nullableListOfStaffAdapter.fromJson(reader)
                22 -> dubs = nullableListOfDubsInfoAdapter.fromJson(reader)
                23 -> playUrl = nullablePlayUrlAdapter.fromJson(reader)
                24 -> corner = nullableStringAdapter.fromJson(reader)
                25 -> restrictLevel = nullableStringAdapter.fromJson(reader)
                26 -> restrictKid = nullableIntAdapter.fromJson(reader)
                27 -> seenStatus = nullableIntAdapter.fromJson(reader)
                28 -> viewers = nullableLongAdapter.fromJson(reader)
                29 -> wantToSeeCount = nullableLongAdapter.fromJson(reader)
                30 -> vipInfo = nullableVipInfoAdapter.fromJson(reader)
                31 -> isCam = nullableBooleanAdapter.fromJson(reader)
                32 -> contentRating = nullableStringAdapter.fromJson(reader)
                33 -> category = nullableStringAdapter.fromJson(reader)
                34 -> builtIn = nullableBooleanAdapter.fromJson(reader)
                // The JSON name here is "firstEp", while the local and the property use the longer
                // shortTVFirstEp.
                35 -> shortTVFirstEp = nullableShortTVItemAdapter.fromJson(reader)
                36 -> shortTVFavInfo = nullableShortTVFavInfoAdapter.fromJson(reader)
                37 -> coinPerEp = nullableIntAdapter.fromJson(reader)
                38 -> seNum = nullableIntAdapter.fromJson(reader)
                39 -> season = nullableIntAdapter.fromJson(reader)
                40 -> appointmentCnt = nullableLongAdapter.fromJson(reader)
                41 -> likeStatus = nullableIntAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipName alone leaves the value unread. Without this call, the next loop
                    // pass would treat that value as a name and the reader would fall out of step.
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace so the reader is positioned after this object. A caller
        // reading an enclosing array or object depends on that position.
        reader.endObject()
        // Named arguments pass every local straight through. The local dl maps to download, and
        // imdbRate holds the value read from imdbRatingValue.
        return Subject(
            subjectId = subjectId,
            subjectType = subjectType,
            title = title,
            countryName = countryName,
            cover = cover,
            releaseDate = releaseDate,
            description = description,
            duration = duration,
            durationSeconds = durationSeconds,
            genre = genre,
            tags = tags,
            imdbRate = imdbRate,
            language = language,
            hasResource = hasResource,
            ops = ops,
            download = dl,
            resourceDetectors = resourceDetectors,
            stills = stills,
            trailer = trailer,
            series = series,
            totalEpisode = totalEpisode,
            staffList = staffList,
            dubs = dubs,
            playUrl = playUrl,
            corner = corner,
            restrictLevel = restrictLevel,
            restrictKid = restrictKid,
            seenStatus = seenStatus,
            viewers = viewers,
            wantToSeeCount = wantToSeeCount,
            vipInfo = vipInfo,
            isCam = isCam,
            contentRating = contentRating,
            category = category,
            builtIn = builtIn,
            shortTVFirstEp = shortTVFirstEp,
            shortTVFavInfo = shortTVFavInfo,
            coinPerEp = coinPerEp,
            seNum = seNum,
            season = season,
            appointmentCnt = appointmentCnt,
            likeStatus = likeStatus,
        )
    }

    /**
     * Writes one JSON object per Subject. The field order mirrors the options table, so output
     * written here reads back through fromJson with the same values.
     */
    public override fun toJson(writer: JsonWriter, value_: Subject?) {
        // A null value cannot be written by this adapter directly. Callers that may pass null need
        // the nullSafe wrapper named in the message.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Each name is written before its value because JsonWriter expects a name before every
        // value inside an object.
        writer.beginObject()
        writer.name("subjectId")
        nullableStringAdapter.toJson(writer, value_.subjectId)
        writer.name("subjectType")
        nullableIntAdapter.toJson(writer, value_.subjectType)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        writer.name("countryName")
        nullableStringAdapter.toJson(writer, value_.countryName)
        writer.name("cover")
        nullableCoverAdapter.toJson(writer, value_.cover)
        writer.name("releaseDate")
        nullableStringAdapter.toJson(writer, value_.releaseDate)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value_.description)
        writer.name("duration")
        nullableStringAdapter.toJson(writer, value_.duration)
        writer.name("durationSeconds")
        nullableIntAdapter.toJson(writer, value_.durationSeconds)
        writer.name("genre")
        nullableStringAdapter.toJson(writer, value_.genre)
        writer.name("tags")
        nullableListOfStringAdapter.toJson(writer, value_.tags)
        // Writes under imdbRatingValue, not imdbRate, so the output matches the name fromJson
        // expects at index 11.
        writer.name("imdbRatingValue")
        nullableStringAdapter.toJson(writer, value_.imdbRate)
        writer.name("language")
        nullableStringAdapter.toJson(writer, value_.language)
        writer.name("hasResource")
        nullableBooleanAdapter.toJson(writer, value_.hasResource)
        writer.name("ops")
        nullableStringAdapter.toJson(writer, value_.ops)
        // The property download is written back under the short JSON name "dl".
        writer.name("dl")
        nullableSubjectDlAdapter.toJson(writer, value_.download)
        writer.name("resourceDetectors")
        nullableListOfResourceDetectorsAdapter.toJson(writer, value_.resourceDetectors)
        writer.name("stills")
        nullableCoverAdapter.toJson(writer, value_.stills)
        writer.name("trailer")
        nullableTrailerAdapter.toJson(writer, value_.trailer)
        writer.name("series")
        nullableBooleanAdapter.toJson(writer, value_.series)
        writer.name("totalEpisode")
        nullableIntAdapter.toJson(writer, value_.totalEpisode)
        writer.name("staffList")
        nullableListOfStaffAdapter.toJson(writer, value_.staffList)
        writer.name("dubs")
        nullableListOfDubsInfoAdapter.toJson(writer, value_.dubs)
        writer.name("playUrl")
        nullablePlayUrlAdapter.toJson(writer, value_.playUrl)
        writer.name("corner")
        nullableStringAdapter.toJson(writer, value_.corner)
        writer.name("restrictLevel")
        nullableStringAdapter.toJson(writer, value_.restrictLevel)
        writer.name("restrictKid")
        nullableIntAdapter.toJson(writer, value_.restrictKid)
        writer.name("seenStatus")
        nullableIntAdapter.toJson(writer, value_.seenStatus)
        writer.name("viewers")
        nullableLongAdapter.toJson(writer, value_.viewers)
        writer.name("wantToSeeCount")
        nullableLongAdapter.toJson(writer, value_.wantToSeeCount)
        writer.name("vipInfo")
        nullableVipInfoAdapter.toJson(writer, value_.vipInfo)
        writer.name("isCam")
        nullableBooleanAdapter.toJson(writer, value_.isCam)
        writer.name("contentRating")
        nullableStringAdapter.toJson(writer, value_.contentRating)
        writer.name("category")
        nullableStringAdapter.toJson(writer, value_.category)
        writer.name("builtIn")
        nullableBooleanAdapter.toJson(writer, value_.builtIn)
        // firstEp and favInfo are the JSON names for shortTVFirstEp and shortTVFavInfo, matching
        // indexes 35 and 36 of the options table.
        writer.name("firstEp")
        nullableShortTVItemAdapter.toJson(writer, value_.shortTVFirstEp)
        writer.name("favInfo")
        nullableShortTVFavInfoAdapter.toJson(writer, value_.shortTVFavInfo)
        writer.name("coinPerEp")
        nullableIntAdapter.toJson(writer, value_.coinPerEp)
        writer.name("seNum")
        nullableIntAdapter.toJson(writer, value_.seNum)
        writer.name("season")
        nullableIntAdapter.toJson(writer, value_.season)
        writer.name("appointmentCnt")
        nullableLongAdapter.toJson(writer, value_.appointmentCnt)
        writer.name("likeStatus")
        nullableIntAdapter.toJson(writer, value_.likeStatus)
        // Closes the object. Every beginObject must be matched by endObject before the writer is
        // closed or flushed as complete.
        writer.endObject()
    }

    /**
     * The capacity of 29 is exactly the length of the result: 21 characters for
     * "GeneratedJsonAdapter(", 7 for "Subject" and 1 for the closing parenthesis.
     */
    public override fun toString(): String = buildString(29) {
        append("GeneratedJsonAdapter(").append("Subject").append(')')
    }
}
