# Stand-in media gateway: GET /api/sports/home answers the --sports JSON file (read on each request);
# the call gateway and /api/notifications paths are answered by calls.py.
import argparse, json, os, signal, sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlsplit
import calls

A = None

class H(BaseHTTPRequestHandler):
    def log_message(self, fmt, *args):
        pass

    def do_GET(self):
        status, kind, body = 404, "text/plain", b"not found"
        if self.path.split("?")[0] == "/api/sports/home" and os.path.exists(A.sports):
            with open(A.sports, "rb") as f:
                status, kind, body = 200, "application/json", f.read()
        else:
            return self.calls("GET")
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        self.calls("POST")

    def do_PATCH(self):
        self.calls("PATCH")

    def calls(self, method):
        url = urlsplit(self.path)
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        try:
            data = json.loads(raw or b"{}")
        except ValueError:
            data = None
        answer = calls.route(method, url.path, dict(parse_qsl(url.query)), data, A.calls) if isinstance(data, dict) else (400, {"detail": "JSON object expected"})
        status, obj = answer or (404, {"detail": "not found"})
        body = json.dumps(obj).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

def main():
    global A
    ap = argparse.ArgumentParser()
    ap.add_argument("--port", type=int, default=54340)
    ap.add_argument("--sports", required=True, help="JSON: live_now[], upcoming[], recent[], highlights[]")
    ap.add_argument("--calls", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "calls.json"),
                    help="JSON: ice_servers[] handed out with call invites, livekit_url handed out with LiveKit tokens")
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
