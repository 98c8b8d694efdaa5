# Stand-in Live TV endpoints, served by the gateway stand-in (server.py): GET /api/live-channels answers the --live-channels
# JSON file ({source, channels[{id, name, category, country, language, stream_url, logo_url, is_premium, ...}]}, read on each
# request), and every channel listed there whose stream_url is /live/{id}.m3u8 gets a small live HLS playlist of 2-second
# MPEG-TS segments ({id}/{n}.ts beside it) made here; a channel not in the file has no stream (404). POST /api/epg/purchase is the
# programme payment check: paid only when the file's "payments" list holds the transaction id with that method and amount
# (none are listed unless a test writes one), else {"paid": false}.
import json, os, time

SEGMENTS = 3


def _channels(path):
    if not path or not os.path.exists(path):
        return None
    with open(path) as f:
        return json.load(f)


def _segment(channel_id, n):
    """Four 188-byte MPEG-TS packets (sync byte 0x47, null PID) carrying the channel id and segment number."""
    out = b""
    for i in range(4):
        payload = f"{channel_id}:{n}:{i}".encode()[:184]
        out += b"\x47\x1f\xff\x10" + payload + b"\xff" * (184 - len(payload))
    return out


def route(method, path, query, raw, A):
    """(status, body[, content type]) for a Live TV path, None for any other path."""
    if method == "POST" and path == "/api/epg/purchase":
        try:
            body = json.loads(raw or b"{}")
        except ValueError:
            return 400, {"detail": "a JSON object is expected"}
        if not body.get("program_id") or not body.get("transaction_id"):
            return 400, {"detail": "program_id and transaction_id required"}
        paid = any(p.get("transaction_id") == body["transaction_id"] and p.get("method") == body.get("payment_method")
                   and p.get("amount") == body.get("price_paid") for p in (_channels(A.live_channels) or {}).get("payments", []))
        return 200, {"paid": paid, "program_id": body["program_id"],
                     "detail": "" if paid else f"Transaction {body['transaction_id']} is not a verified payment"}
    if method != "GET":
        return None
    if path == "/api/live-channels":
        data = _channels(A.live_channels)
        return (200, data) if data is not None else None
    if not path.startswith("/live/"):
        return None
    data = _channels(A.live_channels) or {}
    ids = {c.get("id") for c in data.get("channels", []) if c.get("stream_url", "").endswith(f"/live/{c.get('id')}.m3u8")}
    name = path[len("/live/"):]
    if name.endswith(".m3u8") and name[:-5] in ids:
        first = int(time.time() // 2)
        lines = ["#EXTM3U", "#EXT-X-VERSION:3", "#EXT-X-TARGETDURATION:2", f"#EXT-X-MEDIA-SEQUENCE:{first}"]
        for n in range(first, first + SEGMENTS):
            lines += ["#EXTINF:2.0,", f"{name[:-5]}/{n}.ts"]
        return 200, ("\n".join(lines) + "\n").encode(), "application/vnd.apple.mpegurl"
    channel_id, _, seg = name.partition("/")
    if channel_id in ids and seg.endswith(".ts") and seg[:-3].isdigit():
        return 200, _segment(channel_id, int(seg[:-3])), "video/mp2t"
    return None
