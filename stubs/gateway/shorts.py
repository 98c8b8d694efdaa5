# Shorts routes of the stand-in media gateway (server.py): GET /api/shorts?category= answers the shorts of the --shorts JSON file
# (read on each request) in that category ("All", "Popular" or none: every one); GET /media/shorts/NAME serves the clip NAME of the
# file's "clips" {name: seconds} as a real WAV (8 kHz mono tone of that length), so a player and a cache can load it.
import io, json, math, os, struct, wave
from urllib.parse import unquote

def data(args):
    if args.shorts and os.path.exists(args.shorts):
        with open(args.shorts) as f:
            return json.load(f)
    return {"shorts": [], "clips": {}}

def clip(seconds):
    out = io.BytesIO()
    with wave.open(out, "wb") as w:
        w.setnchannels(1); w.setsampwidth(2); w.setframerate(8000)
        w.writeframes(b"".join(struct.pack("<h", int(8000 * math.sin(i / 8000 * 2 * math.pi * 440))) for i in range(int(seconds * 8000))))
    return out.getvalue()

def route(method, path, query, args):
    """(status, JSON object) or (status, bytes, content type) for a shorts path, None for any other path."""
    if method != "GET":
        return None
    if path == "/api/shorts":
        category = query.get("category", "").strip()
        shorts = [s for s in data(args).get("shorts", [])
                  if category.lower() in ("", "all", "popular") or s.get("category", "").lower() == category.lower()]
        return 200, {"shorts": shorts}
    if path.startswith("/media/shorts/"):
        seconds = data(args).get("clips", {}).get(unquote(path[len("/media/shorts/"):]))
        return (200, clip(seconds), "audio/wav") if seconds else (404, {"detail": "no such clip"})
    return None
