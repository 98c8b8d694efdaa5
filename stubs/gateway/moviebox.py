# MovieBox routes of the stand-in media gateway (server.py): home, search, details, downloads and streams answer from the
# --catalogue JSON file (read on each request) and the request; POST /api/upload keeps uploaded videos in memory and serves
# them as HLS (/stream/{surl}/master.m3u8 and its 360p rendition /stream/{surl}/360.m3u8) and as files (/download/{surl}).
import email, json, os, uuid
from shorts import clip
from urllib.parse import quote, unquote, urlparse

UPLOADS = {}  # surl -> {"title", "data"}

def catalogue(args):
    if args.catalogue and os.path.exists(args.catalogue):
        with open(args.catalogue) as f:
            return json.load(f)
    return {"titles": [], "sections": []}

def card(t):
    return {"name": t["name"], "slug": t["subject_id"], "subject_id": t["subject_id"], "year": t.get("year"), "rating": t.get("rating")}

def video(t):
    """A title as the gateway's video lookups answer it."""
    return {"title": t["name"], "plot": t.get("plot", ""), "surl": t["subject_id"], "category": t.get("category", "movie"),
            "year": t.get("year", ""), "imdb_rating": t.get("rating", ""), "country": t.get("country", ""),
            "seasons": t.get("seasons", []), "cast_members": t.get("cast", [])}

def route(method, path, query, headers, raw, args):
    """(status, JSON object) or (status, bytes, content type) for a MovieBox path, None for any other path."""
    base = f"http://127.0.0.1:{args.port}"
    titles = catalogue(args)["titles"]
    title = lambda tid: next((t for t in titles if tid in (t["subject_id"], t.get("slug"))), None)
    downloads = lambda t, se, ep: [{"url": f"{base}/files/{t['subject_id']}/{d['resolution']}/{se}/{ep}.mp4", "resolution": d["resolution"],
                                    "codec": d.get("codec", "h264")} for d in t.get("downloads", [])]
    p = [unquote(s) for s in path.strip("/").split("/")]
    se, ep = query.get("se", "0"), query.get("ep", "0")
    if method == "POST":
        return upload(headers, raw, args, base) if path == "/api/upload" else None
    if method != "GET":
        return None
    if path == "/home":
        by_id = {t["subject_id"]: t for t in titles}
        return 200, {"status": "ok", "sections": [{"section": s["section"], "count": len(s["items"]),
                     "items": [card(by_id[i]) for i in s["items"] if i in by_id]} for s in catalogue(args)["sections"]]}
    if path in ("/search", "/api/search"):
        word = query.get("q", "").lower()
        hits = [t for t in titles if word in t["name"].lower() or word in [g.lower() for g in t.get("genres", [])]]
        if path == "/api/search":
            return 200, {"results": [video(t) for t in hits]}
        return 200, {"query": query.get("q", ""), "page": int(query.get("page", "1")), "total": len(hits), "items": [card(t) for t in hits]}
    if p[0] == "detail" and len(p) == 2 and title(p[1]):
        return 200, video(title(p[1]))
    if path == "/api/external/series-detail":
        t = title(query.get("subject_id", ""))
        return (200, video(t)) if t else (404, {"error": "no such subject"})
    if p[:2] == ["api", "videos"] and len(p) >= 3:
        vid = p[3] if p[2] == "by-surl" and len(p) > 3 else p[2]
        if len(p) == 4 and p[3] == "subtitles":
            t = title(vid)
            return 200, {"status": "", "subtitles": t.get("subtitles", []) if t else []}
        if vid in UPLOADS:
            return 200, {"title": UPLOADS[vid]["title"], "surl": vid, "category": "movie",
                         "streams": [{"url": f"download/{vid}", "resolution": "Original", "format": "MP4"}]}
        t = title(vid)
        return (200, video(t)) if t else (404, {"error": "no such video"})
    if path == "/api/external/downloads":
        t = title(query.get("subject_id", ""))
        return (200, {"downloads": downloads(t, se, ep), "captions": t.get("captions", [])}) if t else (404, {"error": "no such subject"})
    if path == "/api/external/stream":
        target = urlparse(query.get("url", ""))
        if target.netloc != f"127.0.0.1:{args.port}" or not target.path.startswith("/files/"):
            return 502, {"error": "upstream not reachable"}
        return media_file(target.path, title)
    if p[0] == "files":
        return media_file(path, title)
    if p[:2] == ["api", "stream"] and len(p) >= 3:
        t = title(p[2])
        if not t:
            return 404, {"error": "no such subject"}
        if len(p) == 4 and p[3] == "captions":
            return 200, {"subject_id": p[2], "se": int(se), "ep": int(ep), "captions": t.get("captions", [])}
        sources = [{"resolution": d["resolution"], "format": "MP4", "url": d["url"], "codec": d["codec"], "vipLocked": r.get("vip", False)}
                   for d, r in zip(downloads(t, se, ep), t.get("downloads", []))]
        return 200, {"subject_id": p[2], "se": int(se), "ep": int(ep), "has_resource": bool(sources), "sources": sources, "hls": [], "dash": []}
    if p[0] == "stream" and len(p) == 3 and p[1] in UPLOADS:
        # An upload's HLS: the master lists its one rendition, 360.m3u8, whose one segment is the file (as long as the upload's
        # "duration" field says, else 10 s); the master of an upload the catalogue lists under "broken_streams" is no playlist
        if p[2] == "master.m3u8":
            broken = p[1] in catalogue(args).get("broken_streams", [])
            return 200, b"broken" if broken else b"#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360\n360.m3u8\n", "application/vnd.apple.mpegurl"
        if p[2] == "360.m3u8":
            return 200, f"#EXTM3U\n#EXT-X-TARGETDURATION:{UPLOADS[p[1]]['seconds']}\n#EXTINF:{UPLOADS[p[1]]['seconds']},\n{base}/download/{quote(p[1])}\n#EXT-X-ENDLIST\n".encode(), "application/vnd.apple.mpegurl"
    if p[0] == "download" and len(p) == 2 and p[1] in UPLOADS:
        return 200, UPLOADS[p[1]]["data"], "video/mp4"
    return None

def media_file(path, title):
    """A /files/{subject}/{resolution}/... link: a real WAV (as shorts.py's clips) of the length its download's "seconds" gives,
    else bytes no player can read."""
    p = path.strip("/").split("/")
    t = title(p[1]) if len(p) > 2 else None
    seconds = next((d.get("seconds") for d in (t or {}).get("downloads", []) if d["resolution"] == p[2]), None)
    return (200, clip(seconds), "audio/wav") if seconds else (200, path.encode(), "video/mp4")

def upload(headers, raw, args, base):
    msg = email.message_from_bytes(b"Content-Type: " + (headers.get("Content-Type") or "").encode() + b"\r\n\r\n" + raw)
    if not msg.is_multipart():
        return 400, {"error": "multipart form expected"}
    fields = {part.get_param("name", header="content-disposition"): part.get_payload(decode=True) for part in msg.get_payload()}
    if args.upload_passcode and fields.get("passcode", b"").decode() != args.upload_passcode:
        return 403, {"error": "Wrong upload passcode"}
    if not fields.get("file"):
        return 400, {"error": "No file"}
    surl = uuid.uuid4().hex[:10]
    UPLOADS[surl] = {"title": fields.get("title", b"").decode() or surl, "data": fields["file"], "seconds": int(fields.get("duration") or 10)}
    return 200, {"surl": surl, "player_url": f"{base}/player/{surl}", "stream_url": f"{base}/stream/{surl}/master.m3u8",
                 "download_url": f"{base}/download/{surl}"}
