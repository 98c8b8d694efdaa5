# Stand-in media gateway (BuildConfig GATEWAY_URL). GET /api/sports/home answers the --sports JSON file (read on each request);
# POST /api/referrals/signup acknowledges a referred sign-up; every other path goes to the route modules beside this file,
# the first that answers: home.py, livetv.py, shorts.py, sports.py, downloads.py, moviebox.py, social.py, playtube.py, support_admin.py,
# calls.py. A module may answer with a 4th item, a dict of extra headers; its "pace" entry (bytes a second) is not sent but slows the
# body down. HEAD answers as GET, no body.
import argparse, json, os, sys, tempfile, time
from http.server import BaseHTTPRequestHandler
from urllib.parse import parse_qsl, urlsplit
import calls, downloads, home, livetv, moviebox, playtube, shorts, social, sports, support_admin
sys.path.append(os.path.dirname(os.path.dirname(os.path.abspath(__file__))))
from serve import serve  # stubs/serve.py

A = None

def routes(method, path, query, headers, raw):
    if method == "GET" and path == "/api/sports/home" and A.sports and os.path.exists(A.sports):
        with open(A.sports, "rb") as f:
            return 200, f.read(), "application/json"
    out = home.route(method, path, query, A) or livetv.route(method, path, query, raw, A) or shorts.route(method, path, query, A) or \
        sports.route(method, path, raw, A) or downloads.route(method, path, query, headers, A) or moviebox.route(method, path, query, headers, raw, A)
    out = out or social.route(method, path, query, raw, A)  # friends and co-watch
    out = out or playtube.route(method, path, query, A)  # PlayTube: /api/playtube*
    if out:
        return out
    try:
        body = json.loads(raw or b"{}")
    except ValueError:
        body = None
    if not isinstance(body, dict):
        return 400, {"detail": "a JSON object is expected"}
    if method == "POST" and path == "/api/referrals/signup":  # a referred sign-up is acknowledged
        if body.get("email") and body.get("referral_code"):
            return 200, {"success": True, "email": body["email"], "referral_code": body["referral_code"]}
        return 400, {"success": False, "detail": "email and referral_code are required"}
    return support_admin.support(method, path, headers, body, A.data_dir) or \
        (path.startswith("/api/admin/") and support_admin.admin(method, path, headers, body, A.admin)) or \
        calls.route(method, path, query, body, A.calls)

class H(BaseHTTPRequestHandler):
    def log_message(self, fmt, *args):
        pass

    def read_body(self):
        """The request body, sent with a Content-Length or in chunks (a streamed upload)."""
        if self.headers.get("Transfer-Encoding", "").lower() != "chunked":
            return self.rfile.read(int(self.headers.get("Content-Length") or 0))
        raw = b""
        while size := int(self.rfile.readline().split(b";")[0], 16):
            raw += self.rfile.read(size)
            self.rfile.readline()
        self.rfile.readline()
        return raw

    def answer(self, method):
        url = urlsplit(self.path)
        raw = self.read_body()
        out = routes(method, url.path, dict(parse_qsl(url.query)), self.headers, raw) or (404, b"not found", "text/plain")
        body = out[1] if isinstance(out[1], bytes) else json.dumps(out[1]).encode()
        extra = dict(out[3]) if len(out) > 3 else {}
        pace = extra.pop("pace", 0)
        self.send_response(out[0])
        self.send_header("Content-Type", out[2] if len(out) >= 3 else "application/json")
        self.send_header("Content-Length", str(len(body)))
        for name, value in extra.items():
            self.send_header(name, value)
        self.end_headers()
        if self.command == "HEAD":
            return
        try:
            for i in range(0, len(body), 4096 if pace else max(len(body), 1)):
                self.wfile.write(body[i:i + (4096 if pace else len(body))])
                if pace:
                    time.sleep(4096 / pace)
        except (BrokenPipeError, ConnectionResetError):
            pass  # the client stopped reading (a paused download)

    def do_GET(self):
        self.answer("GET")

    def do_HEAD(self):
        self.answer("GET")

    def do_POST(self):
        self.answer("POST")

    def do_PATCH(self):
        self.answer("PATCH")

def main():
    global A
    ap = argparse.ArgumentParser()
    ap.add_argument("--port", type=int, default=24340)
    ap.add_argument("--sports", help="JSON: live_now[], upcoming[], recent[], highlights[], videos{key: {streams[], stream_url, youtube_url}}")
    ap.add_argument("--catalogue", help="JSON: titles[{subject_id, name, plot, year, rating, category, genres[], seasons[{se, max_ep}], cast[{name, character}], "
                                         "downloads[{resolution, codec, vip, seconds}], captions[{url, lan, lanName}], subtitles[]}], sections[{section, items[subject_id]}], "
                                         "broken_streams[upload surl: its master.m3u8 is no playlist]")
    ap.add_argument("--shorts", help="JSON: shorts[{id, title, channel_name, channel_id, category, view_count, duration, upload_time, video_url, thumbnail_url}], clips{name: seconds}")
    ap.add_argument("--live-channels", help="JSON: source, channels[{id, name, category, stream_url, is_premium, ...}]; /live/{id}.m3u8 streams for them")
    ap.add_argument("--upload-passcode", default="", help="passcode a video upload must carry (none when empty)")
    ap.add_argument("--data-dir", default=None, help="where uploads, tickets.json and vip_pricing.json are kept (default: a temp dir)")
    ap.add_argument("--admin", default=None, help="JSON: requires_pin, requires_totp, max_attempts, lockout_seconds, accounts[{username, password, passcode, totp_secret}]")
    ap.add_argument("--calls", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "calls.json"),
                    help="JSON: ice_servers[] handed out with call invites, livekit_url handed out with LiveKit tokens")
    A = ap.parse_args()
    A.data_dir = A.data_dir or tempfile.mkdtemp(prefix="gateway-")
    os.makedirs(A.data_dir, exist_ok=True)
    serve(A.port, H)

if __name__ == "__main__":
    main()
