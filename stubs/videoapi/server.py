# Stand-in for the video APIs PlayTube calls (settings INVIDIOUS_INSTANCES, INVIDIOUS_DIRECTORY_URL, PIPED_INSTANCES,
# YOUTUBE_API_URL, YOUTUBE_RSS_URL), all on one port, answering from a JSON data file read on each request:
#   {"instances": {"NAME": {"delay_ms": 0, "down": false}},   Invidious instances, served under /NAME/api/v1/...
#    "piped": ["NAME"],                                       Piped instances, served under /NAME/trending and /NAME/search
#    "api_key": "KEY",                                        the only key the Data API (/youtube/v3/...) accepts
#    "videos": [{"videoId", "title", "author", "authorId", "description", "viewCount", "publishedText", "lengthSeconds",
#                "trending": bool, "related": [videoId], "comments": [{"author", "content", "publishedText"}]}]}
# /v1/instances is the instance directory (every instance not down, with its API on); /feeds/videos.xml?channel_id= is a
# channel's Atom feed. A search matches a video whose title, author or description holds every word of q.
import argparse, json, os, sys, time
from http.server import BaseHTTPRequestHandler
from urllib.parse import parse_qsl, urlsplit
from xml.sax.saxutils import escape
sys.path.append(os.path.dirname(os.path.dirname(os.path.abspath(__file__))))
from serve import serve  # stubs/serve.py

A = None

def data():
    if os.path.exists(A.data):
        with open(A.data) as f:
            return json.load(f)
    return {}

def matches(v, q):
    text = " ".join(str(v.get(k, "")) for k in ("title", "author", "description")).lower()
    return all(w in text for w in q.lower().split())

def invidious(v):
    return {"type": "video", "videoId": v["videoId"], "title": v.get("title", ""), "author": v.get("author", ""),
            "authorId": v.get("authorId", ""), "description": v.get("description", ""), "viewCount": v.get("viewCount", 0),
            "publishedText": v.get("publishedText", ""), "lengthSeconds": v.get("lengthSeconds", 0)}

def piped(v):
    return {"type": "stream", "url": "/watch?v=" + v["videoId"], "title": v.get("title", ""), "uploaderName": v.get("author", ""),
            "uploaderUrl": "/channel/" + v.get("authorId", ""), "shortDescription": v.get("description", ""),
            "views": v.get("viewCount", 0), "uploadedDate": v.get("publishedText", ""), "duration": v.get("lengthSeconds", 0)}

def data_api(v):
    s = v.get("lengthSeconds", 0)
    return {"id": v["videoId"], "snippet": {"title": v.get("title", ""), "channelTitle": v.get("author", ""), "channelId": v.get("authorId", ""),
            "description": v.get("description", ""), "publishedAt": "2024-01-01T00:00:00Z"},
            "statistics": {"viewCount": str(v.get("viewCount", 0))}, "contentDetails": {"duration": f"PT{s // 60}M{s % 60}S"}}

def route(path, q, host):
    d = data()
    videos = d.get("videos", [])
    by_id = {v["videoId"]: v for v in videos}
    parts = path.strip("/").split("/")
    if path == "/v1/instances":
        return 200, [[n, {"api": True, "type": "https", "uri": f"http://{host}/{n}"}] for n, i in d.get("instances", {}).items() if not i.get("down")]
    if path == "/feeds/videos.xml":
        entries = "".join(f"<entry><yt:videoId>{escape(v['videoId'])}</yt:videoId><title>{escape(v.get('title', ''))}</title>"
                          f"<author><name>{escape(v.get('author', ''))}</name></author><media:statistics views=\"{v.get('viewCount', 0)}\"/></entry>"
                          for v in videos if v.get("authorId") == q.get("channel_id"))
        return 200, f"<feed>{entries}</feed>".encode(), "application/atom+xml"
    if parts[:2] == ["youtube", "v3"]:
        if q.get("key") != d.get("api_key"):
            return 400, {"error": {"code": 400, "message": "API key not valid. Please pass a valid API key.", "status": "INVALID_ARGUMENT"}}
        if parts[2:] == ["videos"]:
            chosen = [by_id[i] for i in q.get("id", "").split(",") if i in by_id] if "id" in q else [v for v in videos if v.get("trending")]
            return 200, {"items": [data_api(v) for v in chosen]}
        if parts[2:] == ["search"]:
            return 200, {"items": [dict(data_api(v), id={"videoId": v["videoId"]}) for v in videos if matches(v, q.get("q", ""))]}
        return 404, {"error": "no such path"}
    name, rest = parts[0], "/" + "/".join(parts[1:])
    if name in d.get("piped", []):
        if rest == "/trending":
            return 200, [piped(v) for v in videos if v.get("trending")]
        if rest == "/search":
            return 200, {"items": [piped(v) for v in videos if matches(v, q.get("q", ""))]}
        return 404, {"error": "no such path"}
    inst = d.get("instances", {}).get(name)
    if inst is None:
        return 404, {"error": "no such instance"}
    if inst.get("down"):
        return 503, b"<html>instance down</html>", "text/html"
    time.sleep(inst.get("delay_ms", 0) / 1000)
    if rest == "/api/v1/trending":
        found = [invidious(v) for v in videos if v.get("trending")]
        return 200, found[:int(q["limit"])] if q.get("limit", "").isdigit() else found
    if rest == "/api/v1/popular":
        return 200, [invidious(v) for v in videos]
    if rest == "/api/v1/search":
        return 200, [invidious(v) for v in videos if matches(v, q.get("q", ""))]
    if rest.startswith("/api/v1/videos/") and rest[len("/api/v1/videos/"):] in by_id:
        v = by_id[rest[len("/api/v1/videos/"):]]
        return 200, dict(invidious(v), recommendedVideos=[invidious(by_id[r]) for r in v.get("related", []) if r in by_id])
    if rest.startswith("/api/v1/comments/") and rest[len("/api/v1/comments/"):] in by_id:
        v = by_id[rest[len("/api/v1/comments/"):]]
        return 200, {"comments": [dict(c, authorThumbnails=[{"url": f"/ggpht/{c.get('author', '')}.jpg"}]) for c in v.get("comments", [])]}
    return 404, {"error": "not found"}

class H(BaseHTTPRequestHandler):
    def log_message(self, fmt, *args):
        pass

    def do_GET(self):
        url = urlsplit(self.path)
        out = route(url.path, dict(parse_qsl(url.query)), self.headers.get("Host", f"127.0.0.1:{A.port}"))
        body = out[1] if isinstance(out[1], bytes) else json.dumps(out[1]).encode()
        self.send_response(out[0])
        self.send_header("Content-Type", out[2] if len(out) == 3 else "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

def main():
    global A
    ap = argparse.ArgumentParser()
    ap.add_argument("--port", type=int, default=24390)
    ap.add_argument("--data", required=True, help="JSON data file (see the top of this file), read on each request")
    A = ap.parse_args()
    serve(A.port, H)

if __name__ == "__main__":
    main()
