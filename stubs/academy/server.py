# Stand-in academy API (BuildConfig ACADEMY_PRIMARY_URL / ACADEMY_BACKUP_URL) of the Learn tab: POST /api/academy/xp/sync
# keeps each learner's XP, streak, name, avatar and short id; GET /api/academy/badges?profile_id= answers the badge
# definitions of the --data JSON file, marked unlocked for that learner once POST /api/academy/badges/unlock recorded them;
# GET /api/academy/leaderboard?profile_id=&limit= ranks the synced learners by XP. State is kept in the --data file.
import argparse, json, os, sys, threading
from urllib.parse import parse_qs, urlparse
sys.path.append(os.path.dirname(os.path.dirname(os.path.abspath(__file__))))
from serve import JsonHandler, serve  # stubs/serve.py

A = None
LOCK = threading.Lock()


def load():
    data = {}
    if os.path.exists(A.data):
        with open(A.data) as f:
            data = json.load(f)
    data.setdefault("badges", [])
    data.setdefault("learners", {})
    data.setdefault("unlocked", {})
    return data


def save(data):
    with open(A.data, "w") as f:
        json.dump(data, f)


class H(JsonHandler):
    def do_GET(self):
        u = urlparse(self.path)
        q = {k: v[0] for k, v in parse_qs(u.query).items()}
        pid = q.get("profile_id", "")
        with LOCK:
            data = load()
        if u.path == "/api/academy/badges":
            mine = data["unlocked"].get(pid, {})
            badges = [dict(b, isUnlocked=b["id"] in mine, unlockedDate=mine.get(b["id"], "")) for b in data["badges"]]
            return self.reply(200, {"badges": badges})
        if u.path == "/api/academy/leaderboard":
            limit = int(q.get("limit", "50"))
            ranked = sorted(data["learners"].items(), key=lambda kv: -kv[1].get("xp", 0))[:limit]
            board = [{"id": k, "name": v.get("name", ""), "avatarUrl": v.get("avatar_url", ""), "xp": v.get("xp", 0),
                      "streak": v.get("streak", 0), "rank": i + 1, "isCurrentUser": k == pid, "short_uid": v.get("short_uid", "")}
                     for i, (k, v) in enumerate(ranked)]
            return self.reply(200, {"leaderboard": board})
        self.reply(404, {"error": "not found"})

    def do_POST(self):
        u = urlparse(self.path)
        try:
            body = json.loads(self.rfile.read(int(self.headers.get("Content-Length") or 0)) or b"{}")
        except ValueError:
            return self.reply(400, {"error": "bad json"})
        pid = str(body.get("profile_id", ""))
        if not pid:
            return self.reply(400, {"error": "profile_id required"})
        with LOCK:
            data = load()
            if u.path == "/api/academy/xp/sync":
                data["learners"][pid] = {k: body.get(k, 0 if k in ("xp", "streak") else "") for k in ("xp", "streak", "name", "avatar_url", "short_uid")}
            elif u.path == "/api/academy/badges/unlock":
                if not any(b["id"] == body.get("badge_id") for b in data["badges"]):
                    return self.reply(404, {"error": "unknown badge"})
                data["unlocked"].setdefault(pid, {})[body["badge_id"]] = self.date_time_string()
            else:
                return self.reply(404, {"error": "not found"})
            save(data)
        self.reply(200, {"ok": True})


def main():
    global A
    ap = argparse.ArgumentParser()
    ap.add_argument("--port", type=int, default=24400)
    ap.add_argument("--data", required=True, help="JSON: badges[{id, title, description, requirementType, requirementValue, iconName, xpReward, category, badgeColor}]; learners and unlocks are added to it")
    A = ap.parse_args()
    serve(A.port, H)


if __name__ == "__main__":
    main()
