/*
 * Moves the app's catalog, app settings, courses, per-user course progress and live channels
 * between in-memory models and Firestore documents. On write, each model becomes a map of field
 * names; on read, models are rebuilt and missing fields get defaults. Every call starts an
 * asynchronous Firestore task and returns at once, and results arrive only in success or failure
 * listeners, which the Tasks API runs on the main thread when no executor is given. Seeding writes
 * a collection only when a read finds it empty, and it routes courses through the same save method
 * callers use, so seeded and saved courses share one document shape that the loader reads back.
 * Channel sync and channel fetch share field names and the same stream URL test.
 */
package com.example.data

import android.util.Log
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import java.util.Date

/**
 * A singleton whose only state is the log tag. Every method takes the FirebaseFirestore instance
 * from the caller, so the caller chooses which database is read and written.
 */
object FirestoreDAL {

    private const val TAG = "FirestoreDAL"

    /**
     * Initializes Firestore collections with seed data if they don't already exist on the cloud instance.
     * This implements a "Seed-if-Empty" pattern to populate the system cleanly on first run.
     */
    fun initializeCollections(db: FirebaseFirestore) {
        // The five checks below start one after another, but each waits on its own read, so they
        // can finish in any order. This method returns before any of them has run. No callback is
        // exposed, so a caller cannot wait for seeding to end or learn whether it worked.
        Log.i(TAG, "Starting Firestore collections initialization check...")

        // 1. Subscription Plans
        db.collection("subscriptionPlans").get().addOnSuccessListener { snapshot ->
            if (snapshot.isEmpty) {
                Log.i(TAG, "subscriptionPlans collection is empty, indexing seed data...")
                // The price text loses the taka sign and surrounding spaces before it is parsed as
                // a whole number. "৳ 299" becomes 299, but text that still holds other characters,
                // such as "৳1,299", fails toIntOrNull and is stored as 499. Currency, duration,
                // device and screen limits, flags and sortOrder are the same for every plan.
                StreamingDatabase.subscriptionPlans.forEach { plan ->
                    val priceValue = plan.price.replace("৳", "").trim().toIntOrNull() ?: 499
                    val planMap = hashMapOf(
                        "planId" to plan.id,
                        "name" to plan.name,
                        "price" to priceValue,
                        "currency" to "BDT",
                        "durationDays" to 30,
                        "deviceLimit" to 3,
                        "screenLimit" to 2,
                        "features" to plan.features,
                        "isFreeTrial" to false,
                        "isActive" to true,
                        "sortOrder" to 0
                    )
                    // The plan id is the document id, so writing the same plan again replaces its
                    // document instead of adding one. No listener is attached, so a failed write
                    // is neither logged nor reported.
                    db.collection("subscriptionPlans").document(plan.id).set(planMap)
                }
            } else {
                Log.d(TAG, "subscriptionPlans collection already populated.")
            }
        }

        // 2. Movies
        db.collection("movies").get().addOnSuccessListener { snapshot ->
            if (snapshot.isEmpty) {
                Log.i(TAG, "movies collection is empty, indexing seed content...")
                // colorHex keeps only the low 24 bits of the ARGB int, which drops alpha, and %06X
                // pads the result to six upper-case hex digits. For example, 0xFF00FF00 becomes
                // 0x00FF00 and then "#00FF00". Each cast name becomes a small map whose role is
                // always Actor.
                StreamingDatabase.movies.forEach { movie ->
                    val colorHex = String.format("#%06X", movie.colorAccent.toArgb() and 0xFFFFFF)
                    val castList = movie.cast.map { hashMapOf("name" to it, "role" to "Actor") }

                    // Poster and video values are relative storage paths built from the movie id,
                    // not full URLs. categoryIds and genres both hold the single category.
                    // releaseDate passes releaseYear - 1900 because the java.util.Date constructor
                    // counts years from 1900 and months from 0, so the result is January 1 of that
                    // year at local midnight. isTopRated is true only for ratings of 4.5 or
                    // higher. Director, counts, duration and language are the same for every
                    // movie.
                    val movieMap = hashMapOf(
                        "movieId" to movie.id,
                        "title" to movie.title,
                        "description" to movie.synopsis,
                        "posterUrl" to "movies/posters/${movie.id}.jpg",
                        "colorHex" to colorHex,
                        "videoSources" to listOf(
                            hashMapOf(
                                "quality" to "1080p",
                                "url" to "movies/videos/${movie.id}/1080p/master.m3u8"
                            )
                        ),
                        "categoryIds" to listOf(movie.category),
                        "genres" to listOf(movie.category),
                        "cast" to castList,
                        "director" to "Director J.",
                        "ageRating" to "PG-13",
                        "durationMinutes" to 134,
                        "releaseDate" to Timestamp(Date(movie.releaseYear - 1900, 0, 1)),
                        "ratingAvg" to movie.rating.toDouble(),
                        "ratingCount" to 15,
                        "viewCount" to 1420,
                        "language" to "English",
                        "isFeatured" to true,
                        "isNewRelease" to true,
                        "isTopRated" to (movie.rating >= 4.5f),
                        "isPremium" to true,
                        "status" to "published",
                        "createdAt" to Timestamp.now(),
                        "updatedAt" to Timestamp.now()
                    )
                    db.collection("movies").document(movie.id).set(movieMap)
                }
            } else {
                Log.d(TAG, "movies collection already populated.")
            }
        }

        // 3. Series
        db.collection("series").get().addOnSuccessListener { snapshot ->
            if (snapshot.isEmpty) {
                Log.i(TAG, "series collection is empty, indexing episodic catalog...")
                // Series documents follow the movie shape but carry no video sources. isTrending
                // copies the model's isFavorite flag, and totalEpisodes is always 5, whatever
                // episodesBySeason holds.
                StreamingDatabase.series.forEach { series ->
                    val colorHex = String.format("#%06X", series.colorAccent.toArgb() and 0xFFFFFF)
                    val castList = series.cast.map { hashMapOf("name" to it, "role" to "Actor") }

                    val seriesMap = hashMapOf(
                        "seriesId" to series.id,
                        "title" to series.title,
                        "description" to series.synopsis,
                        "posterUrl" to "series/posters/${series.id}.jpg",
                        "colorHex" to colorHex,
                        "categoryIds" to listOf(series.category),
                        "genres" to listOf(series.category),
                        "cast" to castList,
                        "ageRating" to "18+",
                        "ratingAvg" to series.rating.toDouble(),
                        "ratingCount" to 22,
                        "viewCount" to 2405,
                        "totalSeasons" to series.seasonsCount,
                        "totalEpisodes" to 5,
                        "isFeatured" to true,
                        "isTrending" to series.isFavorite,
                        "isPopular" to true,
                        "isPremium" to true,
                        "status" to "published",
                        "createdAt" to Timestamp.now(),
                        "updatedAt" to Timestamp.now()
                    )
                    // The series document, each season document and each episode document are
                    // written as separate requests with no listeners, so each one succeeds or
                    // fails on its own.
                    db.collection("series").document(series.id).set(seriesMap)

                    // Write Seasons & Episodes
                    series.episodesBySeason.forEach { (seasonNum, episodes) ->
                        val seasonId = "season_$seasonNum"
                        // Seasons live in a seasons subcollection under the series document and
                        // are keyed season_N, so season number 2 gives season_2. episodeCount is
                        // the size of that season's episode list, and releaseYear is the same for
                        // every season.
                        val seasonMap = hashMapOf(
                            "seasonNumber" to seasonNum,
                            "episodeCount" to episodes.size,
                            "releaseYear" to 2026
                        )
                        db.collection("series").document(series.id).collection("seasons").document(seasonId).set(seasonMap)

                        // Episode duration text loses "mins" and spaces before it is parsed, so
                        // "42 mins" becomes 42. Any other form, such as "1h 5m", fails to parse
                        // and is stored as 45. Episodes are keyed by episode id in the season's
                        // episodes subcollection, and their video paths nest the series id, season
                        // number and episode number.
                        episodes.forEach { ep ->
                            val epMap = hashMapOf(
                                "episodeNumber" to ep.episodeNumber,
                                "title" to ep.title,
                                "description" to "Intense events fold in episode ${ep.episodeNumber} of season $seasonNum.",
                                "durationMinutes" to (ep.duration.replace("mins", "").trim().toIntOrNull() ?: 45),
                                "videoSources" to listOf(
                                    hashMapOf(
                                        "quality" to "1080p",
                                        "url" to "series/${series.id}/s${seasonNum}/e${ep.episodeNumber}/1080p/master.m3u8"
                                    )
                                ),
                                "status" to "published"
                            )
                            db.collection("series").document(series.id).collection("seasons").document(seasonId).collection("episodes").document(ep.id).set(epMap)
                        }
                    }
                }
            } else {
                Log.d(TAG, "series collection already populated.")
            }
        }

        // 4. App Config
        db.collection("appConfig").document("main").get().addOnSuccessListener { snapshot ->
            if (!snapshot.exists()) {
                // Unlike the collection checks, this one tests a single document, appConfig/main.
                // Other documents in appConfig therefore do not stop the default from being
                // written, and an existing main document is never changed here.
                Log.i(TAG, "appConfig/main does not exist, creating default system configurations...")
                // The default config is one document. Theme colors, feature toggles and the
                // per-platform minimum and latest version strings are stored as nested map fields.
                val configMap = hashMapOf(
                    "appName" to "SwapnoFlix IPTV",
                    "appLogoUrl" to "app/logo.png",
                    "splashScreenUrl" to "app/splash/variant_dark.png",
                    "themeColors" to hashMapOf(
                        "primary" to "#E50914",
                        "secondary" to "#1E172E",
                        "accent" to "#00FFC4",
                        "mode" to "dark"
                    ),
                    "supportedLanguages" to listOf("en", "bn"),
                    "defaultLanguage" to "en",
                    "timezone" to "Asia/Dhaka",
                    "featureToggles" to hashMapOf(
                        "liveTv" to true,
                        "movies" to true,
                        "series" to true,
                        "catchupTv" to true,
                        "aiRecommendations" to true,
                        "ads" to false,
                        "guestMode" to true
                    ),
                    "minSupportedAppVersion" to hashMapOf(
                        "android" to "1.0.0",
                        "ios" to "1.0.0"
                    ),
                    "latestAppVersion" to hashMapOf(
                        "android" to "1.0.4",
                        "ios" to "1.0.4"
                    ),
                    "updatedAt" to Timestamp.now(),
                    "updatedBy" to "system_init"
                )
                // Written without merge and without a listener, so a failure leaves no log line
                // beyond the one above.
                db.collection("appConfig").document("main").set(configMap)
            } else {
                Log.d(TAG, "appConfig/main already configured.")
            }
        }

        // 5. Education Courses
        db.collection("eduCourses").get().addOnSuccessListener { snapshot ->
            if (snapshot.isEmpty) {
                // Seed courses are built as EduCourse models rather than maps, so they pass
                // through saveEduCourseToFirestore and get exactly the fields
                // loadEduCoursesFromFirestore reads. Their four-argument lectures leave points,
                // completion and materials to EduLecture's own defaults.
                Log.i(TAG, "eduCourses collection is empty, indexing default LMS courses...")
                val seedCourses = listOf(
                    EduCourse(
                        id = "android_compose",
                        title = "Modern Android: Jetpack Compose Masterclass",
                        description = "Build beautiful, native, declarative user interfaces on Android with Material Design 3, animations, and clean state handling.",
                        category = "Development",
                        instructorName = "Dr. Angela Yu",
                        instructorTitle = "Senior Android Developer & Educator",
                        duration = "4h 15m",
                        difficulty = "Beginner",
                        rating = 4.9f,
                        studentsEnrolled = 14205,
                        color = Color(0xFFFF0055),
                        lectures = listOf(
                            EduLecture("ac_lec_1", "Course Introduction & Setup", "10:15", "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/ForBiggerBlazes.mp4"),
                            EduLecture("ac_lec_2", "Declarative vs Imperative UI Design", "18:45", "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/ForBiggerEscapes.mp4"),
                            EduLecture("ac_lec_3", "State Hoisting, remember & Recomposition", "25:30", "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/ForBiggerFun.mp4"),
                            EduLecture("ac_lec_4", "Creating Your First M3 Scaffold Layout", "20:10", "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/ForBiggerJoyrides.mp4")
                        ),
                        reviews = listOf(
                            EduReview("Jordan Vale", 5.0f, "Best compose course ever! Clear explanations and great visuals.", "June 25, 2026"),
                            EduReview("Casey Morrow", 4.8f, "Excellent beginner course. The interactive labs are super helpful.", "May 12, 2026")
                        )
                    ),
                    EduCourse(
                        id = "kotlin_advanced",
                        title = "Advanced Kotlin Coroutines & Flow API",
                        description = "Master asynchronous streams, channel communication, structured concurrency, and thread safety in enterprise application layers.",
                        category = "Development",
                        instructorName = "Andrew Ng",
                        instructorTitle = "Kotlin Language Architect",
                        duration = "6h 40m",
                        difficulty = "Advanced",
                        rating = 4.8f,
                        studentsEnrolled = 8590,
                        color = Color(0xFFA033FF),
                        lectures = listOf(
                            EduLecture("ka_lec_1", "Introduction to Concurrency & Threads", "12:00", "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/ForBiggerMeltdowns.mp4"),
                            EduLecture("ka_lec_2", "Coroutine Builders: launch vs async", "22:40", "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/SubaruOutbackOnStreetAndDirt.mp4"),
                            EduLecture("ka_lec_3", "Flow Streams, Operators & StateFlow", "30:15", "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/TearsOfSteel.mp4")
                        ),
                        reviews = listOf(
                            EduReview("Riley Stone", 4.5f, "Very technical. Perfect for senior devs trying to master reactive flows.", "April 29, 2026"),
                            EduReview("Morgan Hale", 5.0f, "A masterclass on coroutine context and scope management.", "March 18, 2026")
                        )
                    ),
                    EduCourse(
                        id = "gemini_ai",
                        title = "Integrating Gemini AI in Kotlin Mobile Apps",
                        description = "Leverage prompt engineering, generative multimodal content, and streaming responses with safety settings directly inside Android Apps.",
                        category = "AI & ML",
                        instructorName = "Dennis Ritchie",
                        instructorTitle = "Lead Google AI Advocate",
                        duration = "3h 20m",
                        difficulty = "Intermediate",
                        rating = 5.0f,
                        studentsEnrolled = 6430,
                        color = Color(0xFF3388FF),
                        lectures = listOf(
                            EduLecture("ga_lec_1", "Gemini 1.5 Flash Model Overview", "14:50", "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/WeAreGoingOnBullrun.mp4"),
                            EduLecture("ga_lec_2", "API Key Security & Integration", "19:15", "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/WhatCarCanYouGetForAGrand.mp4"),
                            EduLecture("ga_lec_3", "Designing Multimodal Prompts", "28:30", "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/BigBuckBunny.mp4")
                        ),
                        reviews = listOf(
                            EduReview("Avery Quinn", 5.0f, "Incredible! Taught me how to use Gemini API without compromising safety settings.", "June 14, 2026")
                        )
                    ),
                    EduCourse(
                        id = "room_db",
                        title = "Offline Persistence with Room Database",
                        description = "Architect reliable SQLite database structures, TypeConverters, multi-table joins, migrations, and automatic stream synchronization.",
                        category = "Design",
                        instructorName = "Don Norman",
                        instructorTitle = "Database & Architecture Lead",
                        duration = "5h 10m",
                        difficulty = "Intermediate",
                        rating = 4.7f,
                        studentsEnrolled = 11040,
                        color = Color(0xFF33FF55),
                        lectures = listOf(
                            EduLecture("rd_lec_1", "Database Schemas & Entity Annotations", "15:40", "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/ElephantsDream.mp4"),
                            EduLecture("rd_lec_2", "Building DAOs & Type Converters", "22:10", "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/ForBiggerEscapes.mp4")
                        ),
                        reviews = listOf(
                            EduReview("Taylor Brook", 4.6f, "Very structured. The schema migration part solved my production bugs.", "February 22, 2026")
                        )
                    ),
                    EduCourse(
                        id = "growth_marketing",
                        title = "Growth Marketing & Tech Strategy",
                        description = "Learn user acquisition loops, app store optimization (ASO), push notification conversion funnels, and retention frameworks.",
                        category = "Business",
                        instructorName = "Seth Godin",
                        instructorTitle = "Product Strategist & Author",
                        duration = "2h 45m",
                        difficulty = "Beginner",
                        rating = 4.6f,
                        studentsEnrolled = 3980,
                        color = Color(0xFFFFD700),
                        lectures = listOf(
                            EduLecture("gm_lec_1", "Product-led Growth in Modern Mobile Apps", "11:20", "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/ForBiggerJoyrides.mp4"),
                            EduLecture("gm_lec_2", "Conversion Funnel Optimization", "24:55", "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/ForBiggerMeltdowns.mp4")
                        ),
                        reviews = listOf(
                            EduReview("Drew Ellis", 4.8f, "Seth Godin never disappoints. Best business strategic view for developers.", "January 11, 2026")
                        )
                    )
                )
                // Each course is saved with the default no-op callback, so seeding results appear
                // only in the save method's log lines.
                seedCourses.forEach { course ->
                    saveEduCourseToFirestore(db, course)
                }
            } else {
                Log.d(TAG, "eduCourses collection already populated.")
            }
        }
    }

    /**
     * Loads all educational courses from the Firestore collection.
     */
    fun loadEduCoursesFromFirestore(db: FirebaseFirestore, onLoaded: (List<EduCourse>?) -> Unit) {
        // onLoaded gets null both when the collection is empty and when the read fails; otherwise
        // it gets a list. That list can still be empty if every document failed to parse.
        db.collection("eduCourses").get()
            .addOnSuccessListener { snapshot ->
                if (snapshot.isEmpty) {
                    onLoaded(null)
                    return@addOnSuccessListener
                }

                val loadedCourses = mutableListOf<EduCourse>()
                // Each document is parsed inside its own try block. A document that throws is
                // logged and left out, and the rest still load.
                for (doc in snapshot.documents) {
                    try {
                        // The course id comes from the document id. This matches
                        // saveEduCourseToFirestore, which keys each document by course.id and does
                        // not store the id as a field.
                        val id = doc.id
                        val title = doc.getString("title") ?: ""
                        val description = doc.getString("description") ?: ""
                        val category = doc.getString("category") ?: ""
                        val instructorName = doc.getString("instructorName") ?: ""
                        val instructorTitle = doc.getString("instructorTitle") ?: ""
                        val duration = doc.getString("duration") ?: ""
                        val difficulty = doc.getString("difficulty") ?: ""
                        // Missing numbers get defaults: rating 5.0 and enrollment 0. Values are
                        // read as Double and Long, then narrowed to the Float and Int the model
                        // holds.
                        val rating = doc.getDouble("rating")?.toFloat() ?: 5.0f
                        val studentsEnrolled = doc.getLong("studentsEnrolled")?.toInt() ?: 0
                        val colorHex = doc.getString("colorHex") ?: "#FF0055"
                        
                        // A colorHex that parseColor rejects, such as text without a leading #,
                        // makes it throw. The catch then uses the same color value as the
                        // missing-field default.
                        val color = try {
                            Color(android.graphics.Color.parseColor(colorHex))
                        } catch (e: Exception) {
                            Color(0xFFFF0055)
                        }

                        // The as? casts check only that the value is a List, because generic
                        // element types are erased at runtime. An element that is not a map makes
                        // the lambda throw a ClassCastException, and the per-document catch turns
                        // that into a skipped course. A missing lectures or materials list becomes
                        // an empty list.
                        val lecturesRaw = doc.get("lectures") as? List<Map<String, Any>>
                        val lectures = lecturesRaw?.map { lMap ->
                            val materials = (lMap["materials"] as? List<Map<String, Any>>)?.map { mMap ->
                                EduMaterial(
                                    id = mMap["id"] as? String ?: "",
                                    name = mMap["name"] as? String ?: "",
                                    url = mMap["url"] as? String ?: "",
                                    type = mMap["type"] as? String ?: "PDF"
                                )
                            } ?: emptyList()
                            
                            // pointsAwarded is read as Long because Firestore returns stored
                            // integers as Long, even though the save side writes an Int. A missing
                            // or non-integer value gives 15, a missing isCompleted gives false,
                            // and a material without a type gets PDF.
                            EduLecture(
                                id = lMap["id"] as? String ?: "",
                                title = lMap["title"] as? String ?: "",
                                duration = lMap["duration"] as? String ?: "",
                                videoUrl = lMap["videoUrl"] as? String ?: "",
                                pointsAwarded = (lMap["pointsAwarded"] as? Long)?.toInt() ?: 15,
                                isCompleted = lMap["isCompleted"] as? Boolean ?: false,
                                materials = materials
                            )
                        } ?: emptyList()

                        val reviewsRaw = doc.get("reviews") as? List<Map<String, Any>>
                        val reviews = reviewsRaw?.map { rMap ->
                            EduReview(
                                studentName = rMap["studentName"] as? String ?: "",
                                rating = (rMap["rating"] as? Double)?.toFloat() ?: 5.0f,
                                comment = rMap["comment"] as? String ?: "",
                                date = rMap["date"] as? String ?: ""
                            )
                        } ?: emptyList()

                        // These enrollment, progress, certificate and notes values are read from
                        // the shared course document. Per-user values are kept separately under
                        // users/{userId}/courseProgress by the progress methods below.
                        val isEnrolled = doc.getBoolean("isEnrolled") ?: false
                        val completedPercent = doc.getDouble("completedPercent")?.toFloat() ?: 0f
                        val certificateEarned = doc.getBoolean("certificateEarned") ?: false
                        val personalNotes = doc.getString("personalNotes") ?: ""

                        loadedCourses.add(
                            EduCourse(
                                id = id,
                                title = title,
                                description = description,
                                category = category,
                                instructorName = instructorName,
                                instructorTitle = instructorTitle,
                                duration = duration,
                                difficulty = difficulty,
                                rating = rating,
                                studentsEnrolled = studentsEnrolled,
                                color = color,
                                lectures = lectures,
                                reviews = reviews,
                                isEnrolled = isEnrolled,
                                completedPercent = completedPercent,
                                certificateEarned = certificateEarned,
                                personalNotes = personalNotes
                            )
                        )
                    } catch (e: Exception) {
                        Log.e(TAG, "Error parsing course: ${e.message}", e)
                    }
                }
                // Called once after the loop with every course that parsed, in the order the query
                // returned them.
                onLoaded(loadedCourses)
            }
            .addOnFailureListener { e ->
                Log.e(TAG, "Error loading courses from Firestore: ${e.message}", e)
                onLoaded(null)
            }
    }

    /**
     * Saves an educational course to the Firestore "eduCourses" collection.
     */
    fun saveEduCourseToFirestore(db: FirebaseFirestore, course: EduCourse, onComplete: (Boolean) -> Unit = {}) {
        // The color is stored as six hex digits without alpha. For example, ARGB 0xFF3388FF is
        // saved as "#3388FF", which the loader parses back as an opaque color. If conversion
        // throws, the catch stores the default hex string.
        val colorHex = try {
            String.format("#%06X", course.color.toArgb() and 0xFFFFFF)
        } catch (e: Exception) {
            "#FF0055"
        }

        // Lectures and their materials become lists of plain maps, so the whole course, lectures
        // and reviews included, lives in one document. The keys here match the ones the loader
        // reads.
        val lecturesMap = course.lectures.map { lec ->
            val mMap = lec.materials.map { mat ->
                hashMapOf(
                    "id" to mat.id,
                    "name" to mat.name,
                    "url" to mat.url,
                    "type" to mat.type
                )
            }
            hashMapOf(
                "id" to lec.id,
                "title" to lec.title,
                "duration" to lec.duration,
                "videoUrl" to lec.videoUrl,
                "pointsAwarded" to lec.pointsAwarded,
                "isCompleted" to lec.isCompleted,
                "materials" to mMap
            )
        }

        // Float ratings are widened to Double because the loader casts review ratings to Double
        // and would replace any other type with 5.0.
        val reviewsMap = course.reviews.map { rev ->
            hashMapOf(
                "studentName" to rev.studentName,
                "rating" to rev.rating.toDouble(),
                "comment" to rev.comment,
                "date" to rev.date
            )
        }

        // The id is not stored as a field because it is the document id. set without merge
        // replaces the whole document, so fields absent from this map are removed. Saving a course
        // also overwrites any enrollment or progress values already stored on it.
        val courseData = hashMapOf(
            "title" to course.title,
            "description" to course.description,
            "category" to course.category,
            "instructorName" to course.instructorName,
            "instructorTitle" to course.instructorTitle,
            "duration" to course.duration,
            "difficulty" to course.difficulty,
            "rating" to course.rating.toDouble(),
            "studentsEnrolled" to course.studentsEnrolled,
            "colorHex" to colorHex,
            "isEnrolled" to course.isEnrolled,
            "completedPercent" to course.completedPercent.toDouble(),
            "certificateEarned" to course.certificateEarned,
            "personalNotes" to course.personalNotes,
            "lectures" to lecturesMap,
            "reviews" to reviewsMap
        )

        // onComplete receives true or false from the write task's listeners. The default callback
        // does nothing, so callers that omit it see results only in the log.
        db.collection("eduCourses").document(course.id).set(courseData)
            .addOnSuccessListener {
                Log.d(TAG, "Course ${course.title} saved to Firestore successfully!")
                onComplete(true)
            }
            .addOnFailureListener { e ->
                Log.e(TAG, "Error saving course ${course.title} to Firestore: ${e.message}", e)
                onComplete(false)
            }
    }

    /**
     * Persists personal student progress and learning notes under the user's document.
     */
    fun saveUserCourseProgressToFirestore(
        db: FirebaseFirestore,
        userId: String,
        courseId: String,
        isEnrolled: Boolean,
        completedLectures: List<String>,
        completedPercent: Float,
        certificateEarned: Boolean,
        personalNotes: String
    ) {
        // Writes one document per user and course at users/{userId}/courseProgress/{courseId} and
        // replaces it whole. completedLectures is stored as given, and updatedAt takes the
        // device's current time. There is no callback, so success or failure shows only in the
        // log.
        val progressData = hashMapOf(
            "isEnrolled" to isEnrolled,
            "completedLectures" to completedLectures,
            "completedPercent" to completedPercent.toDouble(),
            "certificateEarned" to certificateEarned,
            "personalNotes" to personalNotes,
            "updatedAt" to Timestamp.now()
        )

        db.collection("users").document(userId).collection("courseProgress").document(courseId).set(progressData)
            .addOnSuccessListener {
                Log.d(TAG, "User progress for course $courseId saved successfully!")
            }
            .addOnFailureListener { e ->
                Log.e(TAG, "Error saving user progress for course $courseId: ${e.message}")
            }
    }

    /**
     * Loads a user's progress and notes from their individual document.
     */
    fun loadUserCourseProgressFromFirestore(
        db: FirebaseFirestore,
        userId: String,
        onLoaded: (Map<String, UserCourseProgress>) -> Unit
    ) {
        // Builds a map keyed by course id, which is the document id written by
        // saveUserCourseProgressToFirestore. A failed read gives an empty map, the same result as
        // a user with no progress.
        db.collection("users").document(userId).collection("courseProgress").get()
            .addOnSuccessListener { snapshot ->
                val progressMap = mutableMapOf<String, UserCourseProgress>()
                for (doc in snapshot.documents) {
                    val courseId = doc.id
                    val isEnrolled = doc.getBoolean("isEnrolled") ?: false
                    val completedLecturesRaw = doc.get("completedLectures") as? List<*>
                    // Elements are turned into strings and nulls are dropped, so a stored list
                    // like ["a1", null, 3] becomes ["a1", "3"].
                    val completedLectures = completedLecturesRaw?.mapNotNull { it?.toString() } ?: emptyList()
                    val completedPercent = doc.getDouble("completedPercent")?.toFloat() ?: 0f
                    val certificateEarned = doc.getBoolean("certificateEarned") ?: false
                    val personalNotes = doc.getString("personalNotes") ?: ""

                    progressMap[courseId] = UserCourseProgress(
                        courseId = courseId,
                        isEnrolled = isEnrolled,
                        completedLectures = completedLectures,
                        completedPercent = completedPercent,
                        certificateEarned = certificateEarned,
                        personalNotes = personalNotes
                    )
                }
                onLoaded(progressMap)
            }
            .addOnFailureListener { e ->
                Log.e(TAG, "Error loading user course progress: ${e.message}")
                onLoaded(emptyMap())
            }
    }

    /**
     * Synchronizes the live channels to the Firestore database 'channels' collection.
     */
    fun syncChannelsToFirestore(
        db: FirebaseFirestore,
        channels: List<LiveChannel> = StreamingDatabase.channels,
        forceUpdate: Boolean = false,
        onComplete: ((Boolean) -> Unit)? = null
    ) {
        // The collection is read first to decide whether to write at all. onComplete, when given,
        // is called exactly once with the outcome of whichever path runs: the failed read, the
        // skip, or the batch commit.
        db.collection("channels").get().addOnSuccessListener { snapshot ->
            val isEmpty = snapshot.isEmpty
            // A stored channel counts as needing a rewrite when its streamUrl is missing, blank or
            // contains the host string tested here. fetchLiveChannels skips exactly these
            // documents.
            val needsUpdateDueToInvalidUrls = snapshot.documents.any { doc ->
                val url = doc.getString("streamUrl") ?: ""
                url.contains("iptv-media.com") || url.isBlank()
            }

            // Any one condition rewrites every channel in the list. The count comparison only
            // catches a shortfall: with 40 stored and 45 given the sync runs, but with 50 stored
            // and 45 given it does not. Stored channels that are not in the list are never
            // deleted.
            if (isEmpty || forceUpdate || needsUpdateDueToInvalidUrls || snapshot.size() < channels.size) {
                Log.i(TAG, "Syncing ${channels.size} live channels to Firestore (forceUpdate=$forceUpdate)...")
                // All writes go into one batch, which Firestore commits atomically, so either
                // every channel is updated or none is. counter ends equal to channels.size and is
                // used only in the log.
                val batch = db.batch()
                var counter = 0
                channels.forEachIndexed { index, channel ->
                    val colorHex = String.format("#%06X", channel.logoAccent.toArgb() and 0xFFFFFF)
                    // sortOrder keeps a positive channelNumber and otherwise uses the 1-based list
                    // position, so a channel at index 4 with channelNumber 0 gets 5.
                    // fetchLiveChannels reads this value back as channelNumber. Status, featured,
                    // catchup and favorite values are the same for every channel.
                    val channelMap = hashMapOf(
                        "channelId" to channel.id,
                        "name" to channel.name,
                        "logoUrl" to channel.logoUrl,
                        "colorHex" to colorHex,
                        "categoryIds" to listOf(channel.category),
                        "languageCode" to channel.language,
                        "countryCode" to channel.country,
                        "source" to "direct",
                        "streamUrl" to channel.streamUrl,
                        "qualityOptions" to listOf("auto", "1080p", "720p", "480p"),
                        "status" to "online",
                        "isPremium" to channel.isPremium,
                        "isFeatured" to true,
                        "catchupEnabled" to true,
                        "catchupRetentionDays" to 7,
                        "favoriteCount" to 0,
                        "sortOrder" to if (channel.channelNumber > 0) channel.channelNumber else index + 1,
                        "currentProgram" to channel.currentProgram,
                        "description" to channel.currentProgDescription,
                        "updatedAt" to Timestamp.now()
                    )
                    val docRef = db.collection("channels").document(channel.id)
                    // Merge overwrites the fields in channelMap but keeps any other fields already
                    // on the document. The channel id is the document id, so repeated syncs update
                    // the same documents.
                    batch.set(docRef, channelMap, SetOptions.merge())
                    counter++
                }
                batch.commit().addOnSuccessListener {
                    Log.i(TAG, "Successfully synced all $counter channels to Firestore!")
                    onComplete?.invoke(true)
                }.addOnFailureListener { e ->
                    Log.e(TAG, "Failed to commit channels batch to Firestore: ${e.message}")
                    onComplete?.invoke(false)
                }
            } else {
                Log.d(TAG, "Firestore channels collection is already verified up to date (${snapshot.size()} channels).")
                // The skip path also reports true, so callers get success whether or not anything
                // was written.
                onComplete?.invoke(true)
            }
        }.addOnFailureListener { e ->
            Log.e(TAG, "Failed to query Firestore channels collection: ${e.message}")
            onComplete?.invoke(false)
        }
    }

    /**
     * Fetches live channels from the Firestore database 'channels' collection.
     */
    fun fetchLiveChannels(
        db: FirebaseFirestore,
        onResult: (List<LiveChannel>) -> Unit
    ) {
        // Reports an empty list both when the collection is empty and when the read fails, so
        // callers cannot tell the two apart.
        db.collection("channels").get().addOnSuccessListener { snapshot ->
            if (snapshot.isEmpty) {
                Log.d(TAG, "Firestore channels collection is empty")
                onResult(emptyList())
                return@addOnSuccessListener
            }

            val fetchedChannels = mutableListOf<LiveChannel>()
            for (doc in snapshot.documents) {
                // Schema support: Read using documented or generic fields
                val id = doc.getString("channelId") ?: doc.id
                val name = doc.getString("name")
                val streamUrl = doc.getString("streamUrl")
                
                // This is the same stream test that syncChannelsToFirestore uses to trigger a
                // rewrite. Documents without a name are also dropped, while documents missing
                // other fields are kept with defaults.
                if (name == null || streamUrl == null || streamUrl.isBlank() || streamUrl.contains("iptv-media.com")) {
                    continue
                }

                val logoUrl = doc.getString("logoUrl") ?: ""
                val categoryIds = doc.get("categoryIds") as? List<*>
                // Category, country and language accept both the field names written by
                // syncChannelsToFirestore and plain names, and fall back to fixed defaults.
                // Category takes the first non-null entry of categoryIds, so [null, "News"] gives
                // News.
                val category = categoryIds?.mapNotNull { it?.toString() }?.firstOrNull() ?: doc.getString("category") ?: "Live Channels"
                val country = doc.getString("countryCode") ?: doc.getString("country") ?: "Bangladesh"
                val language = doc.getString("languageCode") ?: doc.getString("language") ?: "Bengali"
                val colorHex = doc.getString("colorHex") ?: "#E50914"
                // A colorHex that parseColor rejects falls back to the same color value as the
                // missing-field default.
                val color = try {
                    Color(android.graphics.Color.parseColor(colorHex))
                } catch (e: Exception) {
                    Color(0xFFE50914)
                }
                val isPremium = doc.getBoolean("isPremium") ?: false
                // sortOrder becomes channelNumber. When it is missing the value is 0, which the
                // sort below places last.
                val sortOrder = doc.getLong("sortOrder")?.toInt() ?: 0
                val currentProgram = doc.getString("currentProgram") ?: "Live now"
                val description = doc.getString("description") ?: "Watch $name live on SwapnoFlix."

                // Program time and progress are fixed values rather than values read from the
                // document.
                fetchedChannels.add(
                    LiveChannel(
                        id = id,
                        name = name,
                        logoAccent = color,
                        category = category,
                        country = country,
                        language = language,
                        currentProgram = currentProgram,
                        currentProgDescription = description,
                        currentProgTime = "24 Hours Live",
                        progress = 0f,
                        streamUrl = streamUrl,
                        logoUrl = logoUrl,
                        isPremium = isPremium,
                        channelNumber = sortOrder
                    )
                )
            }
            
            // Channels with a positive number sort in ascending order, and all others move to the
            // end through Int.MAX_VALUE. sortedBy is stable, so those others keep their query
            // order. For example, numbers 3, 0, 1 come out as 1, 3, 0.
            val sortedChannels = fetchedChannels.sortedBy { if (it.channelNumber > 0) it.channelNumber else Int.MAX_VALUE }
            Log.i(TAG, "Successfully fetched ${sortedChannels.size} live channels from Firestore")
            onResult(sortedChannels)
        }.addOnFailureListener { e ->
            Log.e(TAG, "Failed to fetch live channels from Firestore: ${e.message}")
            onResult(emptyList())
        }
    }
}
