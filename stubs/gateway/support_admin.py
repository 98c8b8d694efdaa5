# Stand-in routes of the media gateway for support, VIP pricing and the admin sign-in (used by server.py):
#   POST /api/support/upload   {image_base64:"data:<mime>;base64,..."} -> the image kept under DATA/uploads, {url, full_url}
#   GET  /uploads/<name>       the kept image
#   POST /api/support/tickets  {subject, category, message, image_url?, user_id, user_name, user_email} -> {ticket:{id, created_at, status}}
#                              (kept in DATA/tickets.json; a blank subject or message -> 400)
#   POST /api/vip/pricing      {sale_price, original_price, billing_detail, discount_tag} -> kept in DATA/vip_pricing.json; GET gives it back
#   GET  /api/admin/security/requirements, POST /api/admin/login, GET /api/admin/verify-session, POST /api/admin/logout:
#        accounts, PIN, TOTP secret (base32, RFC 6238: SHA-1, 30 s, 6 digits), max_attempts and lockout_seconds come from the
#        --admin JSON file (read on each request); wrong attempts are counted per username and lock the account out.
import base64, hashlib, hmac, json, mimetypes, os, secrets, struct, threading, time, uuid
from datetime import datetime, timezone

LOCK = threading.Lock()
FAILS, LOCKED_UNTIL, SESSIONS = {}, {}, {}

def _load(path, default):
    try:
        with open(path) as f:
            return json.load(f)
    except (OSError, ValueError):
        return default

def _save(path, data):
    with open(path, "w") as f:
        json.dump(data, f, indent=1)

def totp(secret, at=None, step=30, digits=6):
    key = base64.b32decode(secret.replace(" ", "").upper() + "=" * (-len(secret.replace(" ", "")) % 8))
    digest = hmac.new(key, struct.pack(">Q", int((at or time.time()) // step)), hashlib.sha1).digest()
    o = digest[-1] & 0x0F
    return str((struct.unpack(">I", digest[o:o + 4])[0] & 0x7FFFFFFF) % 10 ** digits).zfill(digits)

def _totp_ok(secret, code):
    now = time.time()
    return any(hmac.compare_digest(totp(secret, now + d * 30), code) for d in (-1, 0, 1))

def _token(headers):
    auth = headers.get("Authorization") or ""
    return auth[7:].strip() if auth.startswith("Bearer ") else (headers.get("x-admin-token") or "").strip()

def admin(method, path, headers, body, admin_file):
    conf = _load(admin_file, None) if admin_file else None
    if conf is None:
        return 404, {"detail": "admin sign-in is not set up"}
    max_attempts, lockout = int(conf.get("max_attempts", 5)), int(conf.get("lockout_seconds", 900))
    if method == "GET" and path == "/api/admin/security/requirements":
        return 200, {"requires_pin": conf.get("requires_pin", True), "requires_totp": conf.get("requires_totp", False),
                     "max_attempts": max_attempts, "lockout_seconds": lockout}
    if method == "GET" and path == "/api/admin/verify-session":
        user = SESSIONS.get(_token(headers))
        return (200, {"authenticated": True, "username": user}) if user else (401, {"authenticated": False, "detail": "session expired"})
    if method == "POST" and path == "/api/admin/logout":
        SESSIONS.pop(_token(headers), None)
        return 200, {"ok": True}
    if method != "POST" or path != "/api/admin/login":
        return None
    username = str(body.get("username", "")).strip()
    with LOCK:
        left = LOCKED_UNTIL.get(username, 0) - time.time()
        if left > 0:
            return 423, {"authenticated": False, "detail": f"Account locked. Try again in {int(left) + 1} seconds."}
        acct = next((a for a in conf.get("accounts", []) if a.get("username") == username), None)
        ok = acct is not None and hmac.compare_digest(str(body.get("password", "")), str(acct.get("password", "")))
        if ok and conf.get("requires_pin", True):
            ok = hmac.compare_digest(str(body.get("passcode", "")), str(acct.get("passcode", "")))
        if ok and conf.get("requires_totp", False):
            ok = _totp_ok(acct.get("totp_secret", ""), str(body.get("totp_code", "")).strip())
        if not ok:
            FAILS[username] = FAILS.get(username, 0) + 1
            if FAILS[username] >= max_attempts:
                FAILS[username], LOCKED_UNTIL[username] = 0, time.time() + lockout
                return 423, {"authenticated": False, "detail": f"Too many failed attempts. Locked for {lockout} seconds."}
            return 401, {"authenticated": False, "detail": f"Invalid credentials. {max_attempts - FAILS[username]} attempts left."}
        FAILS.pop(username, None)
        token = secrets.token_hex(24)
        SESSIONS[token] = username
        return 200, {"authenticated": True, "token": token, "username": username}

def support(method, path, headers, body, data_dir):
    """Returns (status, json) or (status, bytes, content type) for the routes above, None for other paths."""
    uploads = os.path.join(data_dir, "uploads")
    if method == "GET" and path.startswith("/uploads/"):
        p = os.path.join(uploads, os.path.basename(path))
        if not os.path.isfile(p):
            return None
        with open(p, "rb") as f:
            return 200, f.read(), mimetypes.guess_type(p)[0] or "application/octet-stream"
    if method == "POST" and path == "/api/support/upload":
        raw = str(body.get("image_base64", ""))
        head, _, b64 = raw.partition(";base64,")
        if not head.startswith("data:") or not b64:
            return 400, {"detail": "image_base64 must be a base64 data URL"}
        try:
            data = base64.b64decode(b64, validate=True)
        except ValueError:
            return 400, {"detail": "image_base64 is not valid base64"}
        os.makedirs(uploads, exist_ok=True)
        name = uuid.uuid4().hex + (mimetypes.guess_extension(head[5:]) or ".bin")
        with open(os.path.join(uploads, name), "wb") as f:
            f.write(data)
        return 200, {"url": f"/uploads/{name}", "full_url": f"http://{headers.get('Host')}/uploads/{name}"}
    if method == "POST" and path == "/api/support/tickets":
        if not str(body.get("subject", "")).strip() or not str(body.get("message", "")).strip():
            return 400, {"detail": "subject and message are required"}
        with LOCK:
            path_t = os.path.join(data_dir, "tickets.json")
            tickets = _load(path_t, [])
            ticket = {k: body.get(k) for k in ("subject", "category", "message", "image_url", "user_id", "user_name", "user_email")}
            ticket.update(id=f"TCK-{1001 + len(tickets)}", created_at=datetime.now(timezone.utc).isoformat(), status="OPEN")
            tickets.append(ticket)
            _save(path_t, tickets)
        return 200, {"ticket": ticket}
    if path == "/api/vip/pricing":
        p = os.path.join(data_dir, "vip_pricing.json")
        if method == "POST":
            keys = ("sale_price", "original_price", "billing_detail", "discount_tag")
            if not str(body.get("sale_price", "")).strip():
                return 400, {"detail": "sale_price is required"}
            pricing = {k: str(body.get(k, "")) for k in keys}
            _save(p, pricing)
            return 200, {"ok": True, "pricing": pricing}
        pricing = _load(p, None)
        return (200, pricing) if pricing else (404, {"detail": "no pricing set"})
    return None
