# Stand-in sports endpoints, served by the gateway stand-in (server.py). GET /api/videos/{key} answers the "videos" entry of the
# --sports JSON file under that key ({streams[{url, format, resolution}], stream_url, youtube_url}), read on each request; a key
# not listed there goes on to the other modules. GET /api/sports/matches/{id}/comments lists a match's comments and POST adds one
# ({userName, userBadge, content}; id and createdAt are set here), kept in <data-dir>/sports_comments.json.
import json, os, time
from urllib.parse import unquote


def _load(path, default):
    if not path or not os.path.exists(path):
        return default
    with open(path) as f:
        return json.load(f)


def route(method, path, raw, A):
    """(status, JSON) for a sports path, None for any other path."""
    p = [unquote(s) for s in path.strip("/").split("/")]
    if method == "GET" and len(p) == 3 and p[:2] == ["api", "videos"]:
        video = _load(A.sports, {}).get("videos", {}).get(p[2])
        return (200, video) if video is not None else None
    if len(p) != 5 or p[:3] != ["api", "sports", "matches"] or p[4] != "comments":
        return None
    store = os.path.join(A.data_dir, "sports_comments.json")
    comments = _load(store, [])
    if method == "GET":
        return 200, {"comments": [c for c in comments if c["matchId"] == p[3]]}
    if method != "POST":
        return None
    try:
        body = json.loads(raw or b"{}")
    except ValueError:
        return 400, {"detail": "a JSON object is expected"}
    if not str(body.get("content", "")).strip():
        return 400, {"detail": "content required"}
    comment = {"id": len(comments) + 1, "matchId": p[3], "userName": body.get("userName", "Fan"), "userAvatar": body.get("userAvatar", ""),
               "userBadge": body.get("userBadge", "Fan"), "content": body["content"],
               "createdAt": time.strftime("%Y-%m-%dT%H:%M:%SZ", time.gmtime())}
    with open(store, "w") as f:
        json.dump(comments + [comment], f)
    return 200, comment
