# Stand-in media gateway: GET /api/sports/home answers the --sports JSON file (read on each request);
# POST /api/referrals/signup {email, referral_code} acknowledges a referred sign-up.
import argparse, json, os, signal, sys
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
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        status, reply = 404, {"detail": "not found"}
        if self.path.split("?")[0] == "/api/referrals/signup":
            try:
                body = json.loads(self.rfile.read(int(self.headers.get("Content-Length") or 0)) or b"{}")
            except ValueError:
                body = {}
            if body.get("email") and body.get("referral_code"):
                status, reply = 200, {"success": True, "email": body["email"], "referral_code": body["referral_code"]}
            else:
                status, reply = 400, {"success": False, "detail": "email and referral_code are required"}
        data = json.dumps(reply).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

def main():
    global A
    ap = argparse.ArgumentParser()
    ap.add_argument("--port", type=int, default=54340)
    ap.add_argument("--sports", required=True, help="JSON: live_now[], upcoming[], recent[], highlights[]")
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
