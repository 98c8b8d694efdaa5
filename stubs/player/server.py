# Stand-in media proxy and trailer resolver of the full-screen player (BuildConfig MEDIA_PROXY_URL and TRAILER_RESOLVER_URL),
# answering from the --data JSON file (read on each request): {"clips": {name: seconds}, "broken": [name], "trailers": {title: url},
# "videos": {youtube id: clip name}, "captions": {name: [[start s, end s, text]]}}.
#   GET /media/NAME                 the clip NAME as a real WAV (8 kHz mono tone of that length); a "broken" name gets bytes no
#                                   player can read; any other name 404
#   GET /captions/NAME              the WebVTT file of the cues "captions" gives for NAME; any other name 404
#   GET /watch?v=ID                 a video page (HTML, not media), as a video site answers a player
#   GET /api/external/stream?url=U  the media of U: the clip the file's "videos" gives for U's YouTube id, else U relayed when it
#                                   is a /media/ path of this server; 404 otherwise
#   GET /api/trailers/resolve?title=T&url=U   {trailer_url, proxy_url, type} for the title T of "trailers" (case-insensitive), 404
#   GET /__stub/requests            the paths (with query) asked so far, as a JSON list
import argparse, io, json, math, os, re, struct, wave
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, quote, unquote, urlsplit

A = None
REQUESTS = []


def data():
    if A.data and os.path.exists(A.data):
        with open(A.data) as f:
            return json.load(f)
    return {}


def clip(seconds):
    out = io.BytesIO()
    with wave.open(out, "wb") as w:
        w.setnchannels(1); w.setsampwidth(2); w.setframerate(8000)
        w.writeframes(b"".join(struct.pack("<h", int(8000 * math.sin(i / 8000 * 2 * math.pi * 440))) for i in range(int(seconds * 8000))))
    return out.getvalue()


def media(name, d):
    if name in d.get("broken", []):
        return 200, b"\x00\x13not a media file\x00" * 64, "video/mp4"
    seconds = d.get("clips", {}).get(name)
    return (200, clip(seconds), "audio/wav") if seconds else (404, {"detail": "no such clip"})


def route(path, query):
    d = data()
    if path.startswith("/media/"):
        return media(unquote(path[len("/media/"):]), d)
    if path.startswith("/captions/") and unquote(path[len("/captions/"):]) in d.get("captions", {}):
        cues = d["captions"][unquote(path[len("/captions/"):])]
        stamp = lambda t: "%02d:%02d:%06.3f" % (t // 3600, t % 3600 // 60, t % 60)
        return 200, ("WEBVTT\n\n" + "".join(f"{stamp(a)} --> {stamp(b)}\n{text}\n\n" for a, b, text in cues)).encode(), "text/vtt"
    if path == "/watch":
        return 200, f"<html><body>video {query.get('v', '')}</body></html>".encode(), "text/html"
    if path == "/api/external/stream":
        url = query.get("url", "")
        m = re.search(r"(?:v=|youtu\.be/|/embed/|/shorts/)([A-Za-z0-9_-]{11})", url)
        if m and m.group(1) in d.get("videos", {}):
            return media(d["videos"][m.group(1)], d)
        own = urlsplit(url)
        if own.hostname == "127.0.0.1" and own.port == A.port and own.path.startswith("/media/"):
            return media(unquote(own.path[len("/media/"):]), d)
        return 404, {"detail": "nothing to stream for this url"}
    if path == "/api/trailers/resolve":
        title = query.get("title", "").strip().lower()
        url = next((u for t, u in d.get("trailers", {}).items() if t.lower() == title), None)
        if not url:
            return 404, {"detail": "no trailer for this title"}
        return 200, {"trailer_url": url, "proxy_url": "/api/external/stream?url=" + quote(url, safe=""), "type": "youtube"}
    if path == "/__stub/requests":
        return 200, REQUESTS
    return None


class H(BaseHTTPRequestHandler):
    def log_message(self, fmt, *args):
        pass

    def do_GET(self):
        url = urlsplit(self.path)
        if url.path != "/__stub/requests":
            REQUESTS.append(self.path)
        out = route(url.path, dict(parse_qsl(url.query))) or (404, {"detail": "not found"})
        body = out[1] if isinstance(out[1], bytes) else json.dumps(out[1]).encode()
        self.send_response(out[0])
        self.send_header("Content-Type", out[2] if len(out) == 3 else "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


def main():
    global A
    ap = argparse.ArgumentParser()
    ap.add_argument("--port", type=int, default=24420)
    ap.add_argument("--data", help="JSON: clips {name: seconds}, broken [name], trailers {title: url}, videos {youtube id: clip}, captions {name: cues}")
    A = ap.parse_args()
    ThreadingHTTPServer(("127.0.0.1", A.port), H).serve_forever()


if __name__ == "__main__":
    main()
