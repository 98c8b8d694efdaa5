# Stand-in media gateway: GET /api/sports/home answers the --sports JSON file (read on each request).
import argparse, os, signal, sys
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
