# Friends and co-watch routes of the stand-in media gateway (server.py). The call gateway's friend, message and co-watch
# invite pushes (POST /api/friends/notify-event, /api/messages/notify, /api/co-watch/rooms/{id}/invite) are kept in memory
# and shown at GET /__stub/social; the co-watch searches (GET /api/co-watch/search, /api/external/search) answer from the
# --catalogue titles and the --live-channels channels (JSON files, read on each request) that match the query.
import json, os, re, threading

LOCK = threading.Lock()
SENT = {"friend_events": [], "messages": [], "cowatch_invites": []}


def _load(path, default):
    if path and os.path.exists(path):
        with open(path) as f:
            return json.load(f)
    return default


def route(method, path, query, raw, args):
    """(status, JSON object) for a friends / co-watch path, None for any other path."""
    if method == "POST" and path in ("/api/friends/notify-event", "/api/messages/notify") or re.fullmatch(r"/api/co-watch/rooms/[^/]+/invite", path):
        if method != "POST":
            return None
        try:
            body = json.loads(raw or b"{}")
        except ValueError:
            return 400, {"detail": "a JSON object is expected"}
        need = {"/api/friends/notify-event": ("sender_id", "target_id", "event"), "/api/messages/notify": ("sender_id", "recipient_id", "message")}
        missing = [k for k in need.get(path, ("caller_id", "callee_ids")) if not body.get(k)]
        if missing:
            return 400, {"detail": ", ".join(missing) + " required"}
        with LOCK:
            if path == "/api/friends/notify-event":
                SENT["friend_events"].append(body)
            elif path == "/api/messages/notify":
                SENT["messages"].append(body)
            else:
                SENT["cowatch_invites"].append(dict(body, room_id=path.split("/")[4]))
        return 200, {"success": True}
    if method == "GET" and path == "/__stub/social":
        with LOCK:
            return 200, SENT
    if method != "GET" or path not in ("/api/co-watch/search", "/api/external/search"):
        return None
    word = query.get("q", "").strip().lower()
    limit = int(query.get("limit", "30") or 30)
    titles = [t for t in _load(args.catalogue, {}).get("titles", []) if word in t["name"].lower()]
    if path == "/api/external/search":
        return 200, {"items": [{"id": t["subject_id"], "title": t["name"], "type": t.get("category", "movie"), "year": str(t.get("year", "")),
                                "duration_formatted": t.get("duration", ""), "poster_url": t.get("poster", "")} for t in titles][:limit]}
    scope = query.get("type", "all").lower()
    items = []
    if scope in ("all", "movies"):
        items += [{"media_id": t["subject_id"], "media_type": "SERIES" if t.get("category") == "series" else "MOVIE", "title": t["name"],
                   "subtitle": str(t.get("year", "")), "duration": t.get("duration", ""), "image": t.get("poster", ""), "stream_url": ""} for t in titles]
    if scope in ("all", "channels"):
        items += [{"media_id": c["id"], "media_type": "LIVE_TV", "title": c["name"], "subtitle": c.get("category", ""), "duration": "",
                   "image": c.get("logo_url", ""), "stream_url": c.get("stream_url", "")}
                  for c in _load(args.live_channels, {}).get("channels", []) if word in c.get("name", "").lower()]
    return 200, {"items": items[:limit]}
