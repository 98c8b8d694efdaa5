/*
 * Maps free-text channel names and queries onto a list of LiveChannel entries. Names are
 * normalized into a canonical lowercase form, then scored against a query by exact, compact and
 * word matches, channel numbers, sports context and bracket tags. rankChannelsForPrompt turns
 * these scores into a bounded candidate list. findBestChannelMatch resolves a single channel by
 * id, then exact name, then best score.
 */
package com.example.data

object SwapnoAiChannelMatcher {

    /**
     * Default for the limit parameter of rankChannelsForPrompt.
     */
    private const val MAX_PROMPT_CHANNELS = 20

    // Bracketed or parenthesized annotations such as "[HD]" or "(Backup)"
    private val noiseRegex = Regex("\\[[^\\]]*\\]|\\([^)]*\\)")

    /**
     * Removes quality and format tags so "Star Sports 1 HD" and "Star Sports 1" normalize to the
     * same string.
     */
    private val stripTagsRegex = Regex(
        "\\b(?:hd|fhd|uhd|4k|sd|bdix|hevc|live|channel|official|1080p|720p|576p)\\b",
        RegexOption.IGNORE_CASE
    )

    // Channels penalized when the query is about sports
    private val excludedEntertainment = listOf(
        "jalsha", "star plus", "star gold", "star bharat", "star maa",
        "sony yay", "sony sab", "sony max", "radio", "fm"
    )

    /**
     * Bracket removal runs first so tags inside them vanish, and aliases run before punctuation
     * stripping so hyphens still join them. Example: "T-Sports HD [Backup]" becomes "t-sports hd
     * ", then "tsports hd  ", and finally "tsports".
     */
    fun normalizeChannelName(raw: String): String {
        var s = raw.lowercase()
        s = noiseRegex.replace(s, " ")
        s = Regex("\\bt[\\s\\-_]*sports?\\b").replace(s, "tsports")
        s = Regex("\\ba[\\s\\-_]*sports?\\b").replace(s, "asports")
        s = Regex("\\bgazi[\\s\\-_]*tv\\b|\\bg[\\s\\-_]*tv\\b").replace(s, "gtv")
        s = Regex("\\bsony\\s*sports?\\s*ten\\b").replace(s, "sony ten")
        s = Regex("\\bstar\\s*sports?\\s*select\\b").replace(s, "star sports select")
        s = Regex("\\bbein\\s*sports?\\b").replace(s, "bein sports")
        s = Regex("\\btnt\\s*sports?\\b").replace(s, "tnt sports")
        s = Regex("\\bsky\\s*sports?\\b").replace(s, "sky sports")
        s = Regex("\\bptv\\s*sports?\\b").replace(s, "ptv sports")
        s = stripTagsRegex.replace(s, " ")
        s = s.replace(Regex("[^a-z0-9\\s]"), " ")
        s = s.replace(Regex("\\s+"), " ").trim()
        return s
    }

    /**
     * Returns 1000 for an identical normalized name and 980 when only spacing differs; otherwise
     * the score is the sum of bonuses and penalties below and can be negative.
     */
    fun scoreChannel(ch: LiveChannel, query: String): Int {
        val qn = normalizeChannelName(query)
        val nn = normalizeChannelName(ch.name)
        if (nn.isBlank()) return 0

        if (qn.isNotBlank() && nn == qn) return 1000

        val qCompact = qn.replace(" ", "")
        val nCompact = nn.replace(" ", "")
        if (qCompact.isNotBlank() && nCompact == qCompact) return 980

        // Single-letter query words are dropped unless they are digits, so "a" is ignored but "2"
        // is kept.
        val qWords = qn.split(" ").filter { it.length >= 2 || it.all(Char::isDigit) }
        val nWords = nn.split(" ")
        val qNums = qWords.filter { t -> t.all(Char::isDigit) }
        val nNums = nWords.filter { t -> t.all(Char::isDigit) }
        val catL = ch.category.lowercase()
        val ctryL = ch.country.lowercase()
        val progL = ch.currentProgram.lowercase()
        val hay = "${nn} $catL $ctryL $progL"

        var score = 0
        // Whole-query substring bonus, only for compact queries of three or more characters.
        if (qCompact.length >= 3 && nCompact.contains(qCompact)) score += 260

        for (w in qWords) {
            // A word matching in the name earns 65; a word matching only in category, country or
            // current program earns 20.
            val boundary = Regex("\\b${Regex.escape(w)}\\b")
            when {
                boundary.containsMatchIn(nn) -> score += 65
                boundary.containsMatchIn(hay) -> score += 20
            }
        }

        // Channel numbers in the query must all appear in the name, e.g. "tsports 2"
        if (qNums.isNotEmpty() && nNums.isNotEmpty()) {
            // Example: query "tsports 2" against "T Sports 3" gives qNums [2] and nNums [3], so
            // the score drops by 140; against "T Sports 2" it gains 90.
            val conflict = qNums.any { it !in nNums }
            if (conflict) score -= 140
            else score += 90
        }

        // The raw query is tested here, so sports terms inside brackets still count.
        if (Regex("\\b(?:cricket|football|match|ipl|bpl|psl|epl|ucl|sports?)\\b", RegexOption.IGNORE_CASE).containsMatchIn(query)) {
            if (ch.category.contains("sport", ignoreCase = true) || nn.contains("sport") || nn.contains("tsports")) {
                score += 45
            }
            if (excludedEntertainment.any { ch.name.contains(it, ignoreCase = true) }) {
                score -= 220
            }
        }

        // Checked on the raw name because normalization has already removed these bracketed tags.
        if (ch.name.contains("[Geo-blocked]", true) || ch.name.contains("[Not 24/7]", true)) {
            score -= 180
        }

        return score
    }

    fun rankChannelsForPrompt(
        channels: List<LiveChannel>,
        query: String,
        avoidedLower: Set<String>,
        limit: Int = MAX_PROMPT_CHANNELS
    ): List<LiveChannel> {
        // Channels with a stream URL are preferred; if none have one, all channels are used.
        val base = channels.filter { it.streamUrl.isNotBlank() }.ifEmpty { channels }
        val usable = base.filter { it.name.trim().lowercase() !in avoidedLower }
        // The avoid list is only honoured when enough channels remain. With limit 20 that means at
        // least 10; otherwise avoided names stay in.
        val pool = if (usable.size >= (limit / 2).coerceAtLeast(3)) usable else base

        // Keeps at most max(limit - 4, 10) positively scored channels, so with limit 20 up to 16
        // slots are ranked.
        val ranked = pool
            .map { ch -> ch to scoreChannel(ch, query) }
            .sortedByDescending { it.second }
            .filter { it.second > 0 }
            .take((limit - 4).coerceAtLeast(10))
            .map { it.first }

        // Remaining slots are filled with unranked channels in random order
        val rankedNames = ranked.toHashSet()
        val fill = pool.filter { it !in rankedNames }.shuffled()
        return (ranked + fill).take(limit)
    }

    /**
     * Acts as a gate for findBestChannelMatch. A query that normalizes to blank matches every
     * name, because the compact name contains the empty string.
     */
    private fun nameMatchesQuery(ch: LiveChannel, query: String): Boolean {
        val qn = normalizeChannelName(query)
        val nCompact = normalizeChannelName(ch.name).replace(" ", "")
        return nCompact.contains(qn.replace(" ", "")) ||
            qn.split(" ").any { (it.length >= 2 || it.all(Char::isDigit)) && nCompact.contains(it) }
    }

    fun findBestChannelMatch(
        channels: List<LiveChannel>,
        id: String,
        channelName: String
    ): LiveChannel? {
        // Lookup order is case-insensitive id, then case-insensitive exact name, then the
        // best-scoring name match.
        if (id.isNotBlank()) {
            channels.firstOrNull { it.id.equals(id, ignoreCase = true) }?.let { return it }
        }
        val nameTrim = channelName.trim()
        if (nameTrim.isNotBlank()) {
            channels.firstOrNull { it.name.equals(nameTrim, ignoreCase = true) }?.let { return it }
            val scored = channels.map { it to scoreChannel(it, nameTrim) }
            val best = scored.filter { nameMatchesQuery(it.first, nameTrim) }.maxByOrNull { it.second }
            // A score of 65 equals one whole query word found in the name.
            if (best != null && best.second >= 65) return best.first
        }
        return null
    }
}
