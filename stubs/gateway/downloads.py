# Downloads routes of the stand-in media gateway (server.py), answered from downloads.json in --data-dir (read on each request):
#   {"pace": bytes a second (0: at once), "videos": {VIDEO_ID: {"seconds": N, "trial_expired": bool}},
#    "titles": [{id, title, post_title, type, year, genre, duration_seconds, poster_url, has_resource, seconds,
#                downloads: [{resolution, vip_locked}]}]}
# The media are real WAV tones of the item's seconds (shorts.clip), whatever extension the app gives the file.
# HEAD/GET /api/playtube/download/stream?video_id&format: the video's media; "Range: bytes=N-" gets 206 (416 past the end);
#   403 TRIAL_EXPIRED when its trial_expired is set; a video not listed here is left to playtube.py.
# GET /api/external/search?q: the titles whose title contains q.   GET /api/external/downloads?subject_id: that title's qualities
# {url, resolution, resolution_num, size_formatted, size_bytes, vip_locked, format}, the url being /download/{id}?quality=.
# GET /download/{id}?quality&vip&device_id: the title's media; a vip_locked quality without vip=1 is refused (403).
# An id that is not among the titles is left to moviebox.py (its catalogue and uploads answer the same two paths).
import json, os
from shorts import clip

def data(args):
    path = os.path.join(args.data_dir, "downloads.json")
    if os.path.exists(path):
        with open(path) as f:
            return json.load(f)
    return {}

def media(body, headers, pace):
    start = headers.get("Range", "").removeprefix("bytes=").split("-")[0]
    if not start.isdigit():
        return 200, body, "audio/wav", {"pace": pace}
    start = int(start)
    if start >= len(body):
        return 416, b"", "audio/wav", {"Content-Range": f"bytes */{len(body)}"}
    return 206, body[start:], "audio/wav", {"Content-Range": f"bytes {start}-{len(body) - 1}/{len(body)}", "pace": pace}

def route(method, path, query, headers, args):
    """(status, JSON object) or (status, bytes, content type, extra headers) for a downloads path, None for any other path."""
    if method != "GET":
        return None
    d = data(args)
    titles = {t["id"]: t for t in d.get("titles", [])}
    if path == "/api/playtube/download/stream":
        video = d.get("videos", {}).get(query.get("video_id", ""))
        if video is None:
            return None  # playtube.py's videos
        if video.get("trial_expired"):
            return 403, {"detail": "TRIAL_EXPIRED"}
        return media(clip(video.get("seconds", 1)), headers, d.get("pace", 0))
    if path == "/api/external/search":
        q = query.get("q", "").strip().lower()
        keys = ("id", "title", "post_title", "type", "year", "release_date", "duration_seconds", "duration_formatted", "poster_url", "genre", "has_resource")
        items = [{k: t[k] for k in keys if k in t} for t in titles.values() if q and q in t.get("title", "").lower()]
        return (200, {"items": items}) if items else None  # no title of its own: moviebox.py's or social.py's catalogue
    if path == "/api/external/downloads":
        title = titles.get(query.get("subject_id", ""))
        if title is None:
            return None  # moviebox.py's titles
        size = len(clip(title.get("seconds", 1)))
        base = "http://" + headers.get("Host", "127.0.0.1:24340")
        return 200, {"downloads": [{"url": f"{base}/download/{title['id']}?quality={q['resolution']}", "resolution": q["resolution"],
                                    "resolution_num": int("".join(c for c in q["resolution"] if c.isdigit()) or 360),
                                    "size_formatted": f"{size / 1024:.0f} KB", "size_bytes": size, "vip_locked": bool(q.get("vip_locked")), "format": "MP4"}
                                   for q in title.get("downloads", [])]}
    if path.startswith("/download/"):
        title = titles.get(path[len("/download/"):])
        quality = next((q for q in (title or {}).get("downloads", []) if q["resolution"] == query.get("quality")), None)
        if title is None:
            return None  # moviebox.py's uploads
        if quality is None:
            return 404, {"detail": "no such quality"}
        if quality.get("vip_locked") and query.get("vip") != "1":
            return 403, {"detail": "VIP quality"}
        return media(clip(title.get("seconds", 1)), headers, d.get("pace", 0))
    return None
