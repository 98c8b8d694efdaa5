# Stand-in AI chat gateway (BuildConfig AI_CHAT_*_URL: POST /v1/chat/completions, OpenAI-style) and the API hosts of
# API_PRIMARY/SECONDARY_URL and MEDIA_ONE/TWO_URL (POST /api/feedback, POST /api/movie-requests), from the --data JSON file
# (read on each request): titles[{id, title, genre, rating}] the chat can name, refuse[paths answered 503].
# A chat reply names, in the engine's tags, each catalogue title the last user message mentions; a title asked for with
# "find <title>" that is not in the catalogue comes back as [NOT_FOUND_REQUEST: <title>]. Every request is kept:
# GET /__stub/posts?path=/v1/chat/completions gives the bodies posted to that path, newest last.
import argparse, json, os, re, sys
from urllib.parse import parse_qs, urlparse
sys.path.append(os.path.dirname(os.path.dirname(os.path.abspath(__file__))))
from serve import JsonHandler, serve  # stubs/serve.py

A = None
POSTS = {}

def data():
    if os.path.exists(A.data):
        with open(A.data) as f:
            return json.load(f)
    return {}

def reply_for(messages, d):
    prompt = next((m.get("content", "") for m in reversed(messages) if m.get("role") == "user"), "")
    low = prompt.lower()
    hits = [t for t in d.get("titles", []) if t["title"].lower() in low]
    lines = [f"Here is what I found for \"{prompt}\":"]
    lines += [f"• **{t['title']}**" for t in hits]
    lines += [f"[MOVIE: {t['id']} | {t['title']} | {t.get('genre', '')} | {t.get('rating', '')}]" for t in hits]
    asked = re.search(r"find\s+(.+)", prompt, re.IGNORECASE)
    if asked and not hits:
        title = asked.group(1).strip().rstrip("?.!")
        lines = [f"Sorry, {title} is not in the catalogue yet.", f"[NOT_FOUND_REQUEST: {title}]"]
    return "\n".join(lines)

class H(JsonHandler):
    def do_GET(self):
        u = urlparse(self.path)
        if u.path == "/__stub/posts":
            self.reply(200, POSTS.get(parse_qs(u.query).get("path", [""])[0], []))
        else:
            self.reply(404, {"error": "not found"})

    def do_POST(self):
        u = urlparse(self.path)
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        try:
            body = json.loads(raw or b"{}")
        except ValueError:
            return self.reply(400, {"error": "bad json"})
        d = data()
        if u.path in d.get("refuse", []):
            return self.reply(503, {"error": "refused"})
        POSTS.setdefault(u.path, []).append(body)
        if u.path == "/v1/chat/completions":
            content = reply_for(body.get("messages", []), d)
            self.reply(200, {"model": body.get("model"), "choices": [{"index": 0, "message": {"role": "assistant", "content": content}}]})
        elif u.path in ("/api/feedback", "/api/movie-requests"):
            self.reply(201, {"ok": True, "id": len(POSTS[u.path])})
        else:
            self.reply(404, {"error": "not found"})

def main():
    global A
    ap = argparse.ArgumentParser()
    ap.add_argument("--port", type=int, default=24370)
    ap.add_argument("--data", required=True, help="JSON: titles[{id, title, genre, rating}], refuse[paths]")
    A = ap.parse_args()
    serve(A.port, H)

if __name__ == "__main__":
    main()
