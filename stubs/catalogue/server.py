# Stand-in catalogue API (BuildConfig CATALOGUE_API_URL): subject search, subject details and season info, each answered
# as {code, msg, data} from the --subjects JSON file (read on each request).
import argparse, json, os, sys
from http.server import BaseHTTPRequestHandler
from urllib.parse import parse_qs, urlparse
sys.path.append(os.path.dirname(os.path.dirname(os.path.abspath(__file__))))
from serve import serve  # stubs/serve.py

A = None

class H(BaseHTTPRequestHandler):
    def log_message(self, fmt, *args):
        pass

    def do_GET(self):
        u = urlparse(self.path)
        q = {k: v[0] for k, v in parse_qs(u.query).items()}
        data = {"subjects": [], "seasons": {}}
        if os.path.exists(A.subjects):
            with open(A.subjects) as f:
                data = json.load(f)
        subject = next((s for s in data["subjects"] if s["subjectId"] == q.get("subjectId")), None)
        status, reply = 200, None
        if u.path == "/wefeed-mobile-bff/subject-api/search/v2":
            word = q.get("keyword", "").lower()
            hits = [s for s in data["subjects"] if word and word in s.get("title", "").lower()]
            reply = {"total": len(hits), "items": hits}
        elif u.path == "/wefeed-mobile-bff/subject-api/get":
            reply = subject
        elif u.path == "/wefeed-mobile-bff/subject-api/season-info":
            reply = {"seasons": data["seasons"].get(q.get("subjectId"), [])} if subject else None
        else:
            status = 404
        body = json.dumps({"code": 200 if reply is not None else 404, "msg": "ok" if reply is not None else "not found", "data": reply}).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

def main():
    global A
    ap = argparse.ArgumentParser()
    ap.add_argument("--port", type=int, default=24350)
    ap.add_argument("--subjects", required=True, help="JSON: subjects[{subjectId, title, description, releaseDate, imdbRatingValue, countryName, staffList[]}], seasons{subjectId: [{se, episodes[{ep, title}]}]}")
    A = ap.parse_args()
    serve(A.port, H)

if __name__ == "__main__":
    main()
