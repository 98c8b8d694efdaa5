# Stand-in LiveKit page: the room's call view loads /?token=T in a WebView, T as the call gateway stand-in
# (stubs/gateway/calls.py) makes it: base64 of {"room", "identity", "name"}. Answers a page naming the room and the
# participant the token admits; a missing or unreadable token gets 401.
import argparse, base64, binascii, html, json, os, sys
from urllib.parse import parse_qs, urlparse
sys.path.append(os.path.dirname(os.path.dirname(os.path.abspath(__file__))))
from serve import JsonHandler, serve  # stubs/serve.py


class H(JsonHandler):
    def do_GET(self):
        token = parse_qs(urlparse(self.path).query).get("token", [""])[0]
        try:
            grant = json.loads(base64.urlsafe_b64decode(token.encode()))
            status, body = 200, (f"<html><body><h1>Room {html.escape(grant['room'])}</h1>"
                                 f"<p>In the call: {html.escape(grant.get('name') or grant['identity'])}</p></body></html>")
        except (ValueError, KeyError, TypeError, binascii.Error):
            status, body = 401, "<html><body><p>No valid token</p></body></html>"
        self.send_body(status, body.encode(), "text/html; charset=utf-8")


if __name__ == "__main__":
    ap = argparse.ArgumentParser()
    ap.add_argument("--port", type=int, default=24410)
    serve(ap.parse_args().port, H)
