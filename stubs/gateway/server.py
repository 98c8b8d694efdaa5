# Stand-in media gateway. GET /api/sports/home answers the --sports JSON file; the MovieBox endpoints answer from the
# --catalogue JSON file (both read on each request) and the request; POST /api/upload keeps uploaded videos in memory.
import argparse, email, json, os, signal, sys, uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, unquote, urlparse

A = None
UPLOADS = {}  # surl -> {"title", "data"}

def load(path, default):
    if path and os.path.exists(path):
        with open(path) as f:
            return json.load(f)
    return default

def catalogue():
    return load(A.catalogue, {"titles": [], "sections": []})

def base():
    return f"http://127.0.0.1:{A.port}"

def card(t):
    return {"name": t["name"], "slug": t["subject_id"], "subject_id": t["subject_id"], "year": t.get("year"), "rating": t.get("rating")}

def title(tid):
    return next((t for t in catalogue()["titles"] if tid in (t["subject_id"], t.get("slug"))), None)

def video(t):
    """A title as the gateway's video lookups answer it."""
    return {"title": t["name"], "plot": t.get("plot", ""), "surl": t["subject_id"], "category": t.get("category", "movie"),
            "year": t.get("year", ""), "imdb_rating": t.get("rating", ""), "country": t.get("country", ""),
            "seasons": t.get("seasons", []), "cast_members": t.get("cast", [])}

def downloads(t, se, ep):
    return [{"url": f"{base()}/files/{t['subject_id']}/{d['resolution']}/{se}/{ep}.mp4", "resolution": d["resolution"], "codec": d.get("codec", "h264")}
            for d in t.get("downloads", [])]

class H(BaseHTTPRequestHandler):
    def log_message(self, fmt, *args):
        pass

    def send(self, status, body, kind="application/json"):
        if not isinstance(body, bytes):
            body = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        u = urlparse(self.path)
        q = {k: v[0] for k, v in parse_qs(u.query).items()}
        p = [unquote(s) for s in u.path.strip("/").split("/")]
        se, ep = q.get("se", "0"), q.get("ep", "0")
        if u.path == "/api/sports/home" and os.path.exists(A.sports or ""):
            with open(A.sports, "rb") as f:
                return self.send(200, f.read())
        if u.path == "/home":
            titles = {t["subject_id"]: t for t in catalogue()["titles"]}
            return self.send(200, {"status": "ok", "sections": [{"section": s["section"], "count": len(s["items"]),
                              "items": [card(titles[i]) for i in s["items"] if i in titles]} for s in catalogue()["sections"]]})
        if u.path in ("/search", "/api/search"):
            word = q.get("q", "").lower()
            hits = [t for t in catalogue()["titles"] if word in t["name"].lower() or word in [g.lower() for g in t.get("genres", [])]]
            if u.path == "/api/search":
                return self.send(200, {"results": [video(t) for t in hits]})
            return self.send(200, {"query": q.get("q", ""), "page": int(q.get("page", "1")), "total": len(hits), "items": [card(t) for t in hits]})
        if p[0] == "detail" and len(p) == 2 and title(p[1]):
            return self.send(200, video(title(p[1])))
        if u.path == "/api/external/series-detail":
            t = title(q.get("subject_id", ""))
            return self.send(200, video(t)) if t else self.send(404, {"error": "no such subject"})
        if p[:2] == ["api", "videos"] and len(p) >= 3:
            vid = p[3] if p[2] == "by-surl" and len(p) > 3 else p[2]
            if len(p) == 4 and p[3] == "subtitles":
                t = title(vid)
                return self.send(200, {"status": "", "subtitles": t.get("subtitles", []) if t else []})
            if vid in UPLOADS:
                return self.send(200, {"title": UPLOADS[vid]["title"], "surl": vid, "category": "movie",
                                       "streams": [{"url": f"download/{vid}", "resolution": "Original", "format": "MP4"}]})
            t = title(vid)
            return self.send(200, video(t)) if t else self.send(404, {"error": "no such video"})
        if u.path == "/api/external/downloads":
            t = title(q.get("subject_id", ""))
            if not t:
                return self.send(404, {"error": "no such subject"})
            return self.send(200, {"downloads": downloads(t, se, ep), "captions": t.get("captions", [])})
        if u.path == "/api/external/stream":
            target = urlparse(q.get("url", ""))
            if target.netloc != f"127.0.0.1:{A.port}" or not target.path.startswith("/files/"):
                return self.send(502, {"error": "upstream not reachable"})
            return self.send(200, target.path.encode(), "video/mp4")
        if p[0] == "files":
            return self.send(200, u.path.encode(), "video/mp4")
        if p[:2] == ["api", "stream"] and len(p) >= 3:
            t = title(p[2])
            if not t:
                return self.send(404, {"error": "no such subject"})
            if len(p) == 4 and p[3] == "captions":
                return self.send(200, {"subject_id": p[2], "se": int(se), "ep": int(ep), "captions": t.get("captions", [])})
            sources = [{"resolution": d["resolution"], "format": "MP4", "url": d["url"], "codec": d["codec"], "vipLocked": r.get("vip", False)}
                       for d, r in zip(downloads(t, se, ep), t.get("downloads", []))]
            return self.send(200, {"subject_id": p[2], "se": int(se), "ep": int(ep), "has_resource": bool(sources), "sources": sources, "hls": [], "dash": []})
        if p[0] == "stream" and len(p) == 3 and p[1] in UPLOADS:
            return self.send(200, f"#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000\n{base()}/download/{quote(p[1])}\n".encode(), "application/vnd.apple.mpegurl")
        if p[0] == "download" and len(p) == 2 and p[1] in UPLOADS:
            return self.send(200, UPLOADS[p[1]]["data"], "video/mp4")
        self.send(404, b"not found", "text/plain")

    def do_POST(self):
        if urlparse(self.path).path != "/api/upload":
            return self.send(404, b"not found", "text/plain")
        body = self.rfile.read(int(self.headers.get("Content-Length", "0")))
        msg = email.message_from_bytes(b"Content-Type: " + self.headers["Content-Type"].encode() + b"\r\n\r\n" + body)
        fields = {part.get_param("name", header="content-disposition"): part.get_payload(decode=True) for part in msg.get_payload()}
        if A.upload_passcode and fields.get("passcode", b"").decode() != A.upload_passcode:
            return self.send(403, {"error": "Wrong upload passcode"})
        if not fields.get("file"):
            return self.send(400, {"error": "No file"})
        surl = uuid.uuid4().hex[:10]
        UPLOADS[surl] = {"title": fields.get("title", b"").decode() or surl, "data": fields["file"]}
        self.send(200, {"surl": surl, "player_url": f"{base()}/player/{surl}", "stream_url": f"{base()}/stream/{surl}/master.m3u8",
                        "download_url": f"{base()}/download/{surl}"})

def main():
    global A
    ap = argparse.ArgumentParser()
    ap.add_argument("--port", type=int, default=54340)
    ap.add_argument("--sports", help="JSON: live_now[], upcoming[], recent[], highlights[]")
    ap.add_argument("--catalogue", help="JSON: titles[{subject_id, name, plot, year, rating, category, genres[], seasons[{se, max_ep}], cast[{name, character}], "
                                        "downloads[{resolution, codec, vip}], captions[{url, lan, lanName}], subtitles[]}], sections[{section, items[subject_id]}]")
    ap.add_argument("--upload-passcode", default="", help="passcode an upload must carry (none when empty)")
    A = ap.parse_args()
    srv = ThreadingHTTPServer(("127.0.0.1", A.port), H)
    srv.daemon_threads = True
    signal.signal(signal.SIGTERM, lambda *_: sys.exit(0))
    print(f"listening on {srv.server_address[1]}", flush=True)
    try:
        srv.serve_forever()
    except (KeyboardInterrupt, SystemExit):
        pass
    finally:
        srv.server_close()

if __name__ == "__main__":
    main()
