# Stand-in media gateway: GET /api/sports/home answers the --sports JSON file (read on each request); the support,
# VIP pricing and admin sign-in routes of support_admin.py keep their files in --data-dir and read the --admin account file.
import argparse, json, os, signal, sys, tempfile
import support_admin
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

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
            status, kind, body = self.routed("GET", {}) or (status, kind, body)
        self.reply(status, kind, body)

    def do_POST(self):
        try:
            payload = json.loads(self.rfile.read(int(self.headers.get("Content-Length") or 0)) or b"{}")
        except ValueError:
            payload = None
        if not isinstance(payload, dict):
            return self.reply(400, "application/json", b'{"detail": "a JSON object is expected"}')
        self.reply(*(self.routed("POST", payload) or (404, "text/plain", b"not found")))

    def routed(self, method, payload):
        path = self.path.split("?")[0]
        out = support_admin.support(method, path, self.headers, payload, A.data_dir) or \
            (path.startswith("/api/admin/") and support_admin.admin(method, path, self.headers, payload, A.admin)) or None
        if out is None:
            return None
        if len(out) == 3:
            return out
        return out[0], "application/json", json.dumps(out[1]).encode()

    def reply(self, status, kind, body):
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

def main():
    global A
    ap = argparse.ArgumentParser()
    ap.add_argument("--port", type=int, default=54340)
    ap.add_argument("--sports", required=True, help="JSON: live_now[], upcoming[], recent[], highlights[]")
    ap.add_argument("--data-dir", default=None, help="where uploads, tickets.json and vip_pricing.json are kept (default: a temp dir)")
    ap.add_argument("--admin", default=None, help="JSON: requires_pin, requires_totp, max_attempts, lockout_seconds, accounts[{username, password, passcode, totp_secret}]")
    A = ap.parse_args()
    A.data_dir = A.data_dir or tempfile.mkdtemp(prefix="gateway-")
    os.makedirs(A.data_dir, exist_ok=True)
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
