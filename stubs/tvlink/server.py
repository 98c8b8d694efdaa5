# Stand-in TV-link cloud gateway: TVs register pairing codes, phones authorise them and queue remote commands.
# State (sessions by code, their authorisation and queued commands) lives in the --data JSON file.
#   POST /api/tv-pairing/session  {action:create|activate, code|pairingCode, tvName, localIp, port} -> {token}
#   POST /api/device-link/authorize {code, clientDeviceName, authProfile}          -> {success:true}; 404 unknown code
#   GET  /api/device-link/poll-status?code=                                       -> {status:waiting|authorized, authProfile}; 404 unknown
#   POST /api/device-link/command/send {code, payload}                            -> {queued:n}; 404 unknown code
#   GET  /api/device-link/command/poll?code=                                      -> [{payload}] (and empties the queue)
import argparse, json, os, random, sys, threading
from urllib.parse import parse_qs, urlparse
sys.path.append(os.path.dirname(os.path.dirname(os.path.abspath(__file__))))
from serve import JsonHandler, serve  # stubs/serve.py

A = None
LOCK = threading.Lock()

def load():
    if os.path.exists(A.data):
        with open(A.data) as f:
            return json.load(f)
    return {"sessions": {}}

def save(state):
    with open(A.data, "w") as f:
        json.dump(state, f)

class H(JsonHandler):
    def do_GET(self):
        url = urlparse(self.path)
        code = parse_qs(url.query).get("code", [""])[0]
        with LOCK:
            state = load()
            session = state["sessions"].get(code)
            if session is None:
                return self.reply(404, {"error": "unknown code"})
            if url.path == "/api/device-link/poll-status":
                return self.reply(200, {"status": session["status"], "authProfile": session.get("authProfile")})
            if url.path == "/api/device-link/command/poll":
                queued, session["commands"] = session["commands"], []
                save(state)
                return self.reply(200, queued)
        self.reply(404, {"error": "not found"})

    def do_POST(self):
        path = urlparse(self.path).path
        try:
            req = json.loads(self.rfile.read(int(self.headers.get("Content-Length") or 0)) or b"{}")
        except ValueError:
            return self.reply(400, {"error": "bad json"})
        with LOCK:
            state = load()
            sessions = state["sessions"]
            if path == "/api/tv-pairing/session":
                if req.get("action") == "activate" and req.get("pairingCode"):
                    code = str(req["pairingCode"])
                else:
                    code = "%06d" % random.SystemRandom().randint(100000, 999999)
                # Activating a code again keeps its session (and any authorisation it already has)
                sessions.setdefault(code, {"tvName": req.get("tvName", ""), "localIp": req.get("localIp", ""), "port": req.get("port"),
                                           "status": "waiting", "authProfile": None, "commands": []})
                save(state)
                return self.reply(200, {"token": code})
            session = sessions.get(str(req.get("code", "")))
            if path in ("/api/device-link/authorize", "/api/device-link/command/send") and session is None:
                return self.reply(404, {"error": "Invalid or expired code"})
            if path == "/api/device-link/authorize":
                session["status"] = "authorized"
                session["authProfile"] = req.get("authProfile")
                session["clientDeviceName"] = req.get("clientDeviceName", "")
                save(state)
                return self.reply(200, {"success": True, "tvName": session["tvName"]})
            if path == "/api/device-link/command/send":
                session["commands"].append({"payload": req.get("payload") or {}})
                save(state)
                return self.reply(200, {"queued": len(session["commands"])})
        self.reply(404, {"error": "not found"})

def main():
    global A
    ap = argparse.ArgumentParser()
    ap.add_argument("--port", type=int, default=8000)
    ap.add_argument("--data", required=True, help="JSON file keeping the sessions (created if missing)")
    A = ap.parse_args()
    serve(A.port, H)

if __name__ == "__main__":
    main()
