package com.example.ui.screens

import com.example.data.CoWatchSearchCandidate

/**
 * Click handler of a candidate card: passes the length in seconds ("2h 15m" → 8100, 0 when it is no such
 * length), the media type, id, title and the stream URL (null when there is none).
 */
internal class WatchPartyCandidateSelectAction(
    private val onSelect: Function5<Long, String, String, String, String?, Unit>,
    private val candidate: CoWatchSearchCandidate,
) : () -> Unit {
    override fun invoke() = onSelect(
        durationSeconds(candidate.duration).toLong(), candidate.mediaType, candidate.mediaId, candidate.title,
        candidate.streamUrl.ifBlank { null }
    )
}
