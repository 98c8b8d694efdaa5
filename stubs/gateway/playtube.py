# PlayTube routes of the stand-in media gateway (server.py), answering from DATA_DIR/playtube.json (read on each request):
#   {"videos": [{"id", "title", "channel_name", "channel_id", "description", "view_count", "duration", "upload_time",
#                "video_url", "category", "thumbnail_url"}],
#    "config": {"active_key", "preferred_invidious", "invidious_instances": []},   (no "config": /api/playtube-config is 404)
#    "streams": {"VIDEO_ID": seconds}}
# GET /api/playtube[?q=] lists the videos (with q: those whose title, channel, description or category holds every word);
# GET /api/playtube-config answers "config"; GET /api/playtube/download/stream?video_id= serves the stream of a listed id as a
# real WAV (8 kHz mono tone of that length, as shorts.py makes its clips).
import json, os
import shorts

def data(args):
    path = os.path.join(args.data_dir, "playtube.json")
    if os.path.exists(path):
        with open(path) as f:
            return json.load(f)
    return {}

def route(method, path, query, args):
    """(status, JSON object) or (status, bytes, content type) for a PlayTube path, None for any other path."""
    if method != "GET" or not path.startswith("/api/playtube"):
        return None
    d = data(args)
    if path == "/api/playtube":
        words = query.get("q", "").lower().split()
        fields = ("title", "channel_name", "description", "category")
        return 200, {"videos": [v for v in d.get("videos", []) if all(w in " ".join(str(v.get(k, "")) for k in fields).lower() for w in words)]}
    if path == "/api/playtube-config":
        return (200, d["config"]) if "config" in d else (404, {"detail": "no PlayTube config"})
    if path == "/api/playtube/download/stream":
        seconds = d.get("streams", {}).get(query.get("video_id", ""))
        return (200, shorts.clip(seconds), "audio/wav") if seconds else (404, {"detail": "no such video"})
    return None
