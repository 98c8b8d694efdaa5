package com.example.data

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONObject

suspend fun LearningManager.syncBadgesAndLeaderboardFromServer(
    pid: String,
    stats: LearningStats,
    pdfDownloadsCount: Int,
    localUnlocked: Set<String>
) {
    val servers = listOf(
        "https://primary-api.example",
        "https://backup-api.example"
    )

    // 1. Sync XP, streak and profile details to the backend
    for (server in servers) {
        try {
            val url = URL("$server/api/academy/xp/sync")
            val conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            conn.connectTimeout = 6000
            conn.readTimeout = 8000
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/json")

            val body = JSONObject().apply {
                put("profile_id", pid)
                put("xp", stats.totalXp)
                put("streak", stats.dailyStreak)
                put("name", cachedUserName)
                put("avatar_url", cachedAvatarUrl)
                put("short_uid", cachedShortUid)
            }.toString()

            conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            
            val code = conn.responseCode
            if (code in 200..299) {
                break
            }
        } catch (_: Exception) { }
    }

    // 2. Sync badges (GET badges, resolve locks client-side, push unlock to server if met)
    for (server in servers) {
        try {
            val encodedPid = URLEncoder.encode(pid, "UTF-8")
            val url = URL("$server/api/academy/badges?profile_id=$encodedPid")
            val conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            conn.connectTimeout = 6000
            conn.readTimeout = 8000

            if (conn.responseCode == 200) {
                val resp = conn.inputStream.bufferedReader().use { it.readText() }
                val json = JSONObject(resp)
                val badgesArray = json.optJSONArray("badges") ?: JSONArray()
                
                val updatedList = mutableListOf<LearningBadge>()
                for (i in 0 until badgesArray.length()) {
                    val obj = badgesArray.getJSONObject(i)
                    val id = obj.optString("id")
                    val reqType = obj.optString("requirementType")
                    val reqVal = obj.optInt("requirementValue", 1)
                    
                    // Verify client-side requirements
                    val isMetLocally = when (reqType) {
                        "xp" -> stats.totalXp >= reqVal
                        "streak" -> stats.dailyStreak >= reqVal
                        "courses" -> stats.completedCoursesCount >= reqVal
                        "quizzes" -> stats.quizzesTakenCount >= reqVal
                        "lessons" -> stats.completedLessonsCount >= reqVal
                        "pdf_downloads" -> pdfDownloadsCount >= reqVal
                        "quiz_avg" -> stats.quizzesTakenCount > 0 && stats.quizAverageScore >= reqVal
                        else -> false
                    }
                    
                    val isUnlockedOnServer = obj.optBoolean("isUnlocked", false)
                    val isUnlocked = isUnlockedOnServer || localUnlocked.contains(id) || isMetLocally
                    
                    // If locally met but not on server, push to server
                    if (isMetLocally && !isUnlockedOnServer) {
                        pushBadgeUnlockToServer(id)
                    }
                    
                    updatedList.add(
                        LearningBadge(
                            id = id,
                            title = obj.optString("title"),
                            description = obj.optString("description"),
                            iconName = obj.optString("iconName", "award"),
                            xpReward = obj.optInt("xpReward", 100),
                            isUnlocked = isUnlocked,
                            unlockedDate = obj.optString("unlockedDate", "").takeIf { it.isNotBlank() } ?: (if (isUnlocked) "Achieved" else null),
                            category = obj.optString("category", "General"),
                            badgeColor = obj.optString("badgeColor", "#FFD700")
                        )
                    )
                }
                if (updatedList.isNotEmpty()) {
                    _learningBadges.value = updatedList
                }
                break
            }
        } catch (_: Exception) { }
    }

    // 3. Fetch the leaderboard
    for (server in servers) {
        try {
            val encodedPid = URLEncoder.encode(pid, "UTF-8")
            val url = URL("$server/api/academy/leaderboard?profile_id=$encodedPid&limit=50")
            val conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            conn.connectTimeout = 6000
            conn.readTimeout = 8000

            if (conn.responseCode == 200) {
                val resp = conn.inputStream.bufferedReader().use { it.readText() }
                val json = JSONObject(resp)
                val board = json.optJSONArray("leaderboard") ?: JSONArray()
                
                val leaderboard = mutableListOf<LeaderboardUser>()
                for (i in 0 until board.length()) {
                    val obj = board.getJSONObject(i)
                    leaderboard.add(
                        LeaderboardUser(
                            id = obj.optString("id"),
                            name = obj.optString("name", "Learner"),
                            avatarUrl = obj.optString("avatarUrl", "").takeIf { it.isNotBlank() },
                            xp = obj.optInt("xp", 0),
                            streak = obj.optInt("streak", 0),
                            rank = obj.optInt("rank", i + 1),
                            isCurrentUser = obj.optBoolean("isCurrentUser", false),
                            shortUid = obj.optString("short_uid", "")
                        )
                    )
                }
                _leaderboardUsers.value = leaderboard
                break
            }
        } catch (_: Exception) { }
    }
}
