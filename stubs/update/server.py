# Stand-in app update host: /latest.json from the --info JSON file (read on each request) and the APK it points at.
import argparse, json, os, sys
from http.server import BaseHTTPRequestHandler
sys.path.append(os.path.dirname(os.path.dirname(os.path.abspath(__file__))))
from serve import serve  # stubs/serve.py

A = None

class H(BaseHTTPRequestHandler):
    def log_message(self, fmt, *args):
        pass

    def do_GET(self):
        status, kind, body = 404, "text/plain", b"not found"
        if self.path == "/latest.json" and os.path.exists(A.info):
            with open(A.info) as f:
                o = json.load(f)
            o.setdefault("apkUrl", f"http://127.0.0.1:{A.port}/app.apk")
            status, kind, body = 200, "application/json", json.dumps(o).encode()
        elif self.path == "/app.apk" and A.apk and os.path.exists(A.apk):
            with open(A.apk, "rb") as f:
                status, kind, body = 200, "application/vnd.android.package-archive", f.read()
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

def main():
    global A
    ap = argparse.ArgumentParser()
    ap.add_argument("--port", type=int, default=24330)
    ap.add_argument("--info", required=True, help="JSON: versionCode, versionName, description, isMandatory, fileSize, releaseDate[, apkUrl, minVersionCode]")
    ap.add_argument("--apk", help="file served at /app.apk (the default apkUrl)")
    A = ap.parse_args()
    serve(A.port, H)

if __name__ == "__main__":
    main()
