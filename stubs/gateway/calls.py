# Stand-in call gateway and notification list, served by the gateway stand-in (server.py): device registration,
# call invites and answers, incoming-call polling, P2P signals, LiveKit tokens and /api/notifications. State is kept in
# memory, so a callee polling sees the caller's invite; ICE servers and the LiveKit URL come from the --calls JSON file.
import base64, json, re, threading, time

LOCK = threading.Lock()
STATE = {"registrations": {}, "calls": {}, "signals": [], "notifications": {}}
STATUS = {"accept": "accepted", "decline": "declined", "cancel": "cancelled", "end": "ended"}


def _config(path):
    try:
        with open(path) as f:
            return json.load(f)
    except (OSError, ValueError):
        return {}


def route(method, path, query, body, calls_file):
    """(status, JSON object) for a call or notification path, None for any other path."""
    with LOCK:
        if method == "POST" and path == "/api/fcm/register":
            if not body.get("profile_id") or not body.get("fcm_token"):
                return 400, {"detail": "profile_id and fcm_token required"}
            STATE["registrations"][body["profile_id"]] = body
            return 200, body
        if method == "POST" and path == "/api/calls/invite":
            if not body.get("call_id") or not body.get("caller_id") or not body.get("callee_id"):
                return 400, {"detail": "call_id, caller_id and callee_id required"}
            ice = _config(calls_file).get("ice_servers", [])
            STATE["calls"][body["call_id"]] = dict(body, status="ringing", ice_servers=ice, responses=[])
            return 200, {"call_id": body["call_id"], "status": "ringing", "ice_servers": ice}
        if method == "POST" and path == "/api/calls/livekit-token":
            if not body.get("room_id") or not body.get("profile_id"):
                return 400, {"detail": "room_id and profile_id required"}
            grant = json.dumps({"room": body["room_id"], "identity": body["profile_id"], "name": body.get("name", "")})
            return 200, {"url": _config(calls_file).get("livekit_url", ""), "token": base64.urlsafe_b64encode(grant.encode()).decode()}
        if method == "GET" and path == "/api/calls/incoming":
            pid = query.get("profile_id", "")
            incoming = [c for c in STATE["calls"].values() if c["callee_id"] == pid and c["status"] == "ringing"]
            out = STATE["calls"].get(query.get("active_call_id", ""))
            return 200, {"incoming_calls": incoming,
                         "outgoing_call": {"call_id": out["call_id"], "status": out["status"]} if out and out["caller_id"] == pid else None}
        m = re.fullmatch(r"/api/calls/([^/]+)/(respond|signals|signal)", path)
        if m:
            call = STATE["calls"].get(m.group(1))
            if call is None:
                return 404, {"detail": "no such call"}
            if method == "POST" and m.group(2) == "respond":
                if body.get("action") not in STATUS:
                    return 400, {"detail": "unknown action"}
                call["status"] = STATUS[body["action"]]
                call["responses"].append({"profile_id": body.get("profile_id", ""), "action": body["action"]})
                return 200, {"call_id": call["call_id"], "status": call["status"]}
            if method == "POST" and m.group(2) == "signal":
                sig = dict(body, id=len(STATE["signals"]) + 1, call_id=call["call_id"], at=time.time())
                STATE["signals"].append(sig)
                return 200, {"id": sig["id"]}
            if method == "GET" and m.group(2) == "signals":
                after = int(query.get("after_id", "0") or 0)
                target = query.get("target_id", "")
                return 200, {"signals": [s for s in STATE["signals"] if s["call_id"] == call["call_id"] and s["id"] > after
                                         and s.get("target_id") in (target, "")]}
        if method == "POST" and path == "/api/notifications":
            if not body.get("id") or not body.get("title"):
                return 400, {"detail": "id and title required"}
            STATE["notifications"][body["id"]] = dict(body, isRead=False)
            return 200, STATE["notifications"][body["id"]]
        if method == "GET" and path == "/api/notifications":
            return 200, {"notifications": [n for n in STATE["notifications"].values() if "title" in n][::-1]}
        m = re.fullmatch(r"/api/notifications/([^/]+)/read", path)
        if m and method == "PATCH":
            if not isinstance(body.get("isRead"), bool):
                return 400, {"detail": "isRead required"}
            item = STATE["notifications"].setdefault(m.group(1), {"id": m.group(1)})
            item["isRead"] = body["isRead"]
            return 200, item
        if method == "GET" and path == "/__stub/calls":
            return 200, STATE
    return None
