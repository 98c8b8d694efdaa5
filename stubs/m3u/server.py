# Stand-in M3U hosts (BuildConfig IPTV_ORG_URL for the IPTV-org playlists, RAW_GITHUB_URL for the raw playlist files):
# GET /{path} answers the file {path} under --dir (read on each request) as an M3U playlist, 404 when there is none.
import argparse, os, sys
from http.server import BaseHTTPRequestHandler
from urllib.parse import unquote, urlsplit
sys.path.append(os.path.dirname(os.path.dirname(os.path.abspath(__file__))))
from serve import serve  # stubs/serve.py

A = None

class H(BaseHTTPRequestHandler):
    def log_message(self, fmt, *args):
        pass

    def do_GET(self):
        root = os.path.realpath(A.dir)
        path = os.path.realpath(os.path.join(root, unquote(urlsplit(self.path).path).lstrip("/")))
        found = path.startswith(root + os.sep) and os.path.isfile(path)
        body = open(path, "rb").read() if found else b"not found"
        self.send_response(200 if found else 404)
        self.send_header("Content-Type", "audio/x-mpegurl" if found else "text/plain")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

def main():
    global A
    ap = argparse.ArgumentParser()
    ap.add_argument("--port", type=int, default=24380)
    ap.add_argument("--dir", required=True, help="folder whose files are served by their path (e.g. iptv/categories/news.m3u)")
    A = ap.parse_args()
    os.makedirs(A.dir, exist_ok=True)
    serve(A.port, H)

if __name__ == "__main__":
    main()
