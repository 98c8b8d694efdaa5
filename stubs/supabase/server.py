# Stand-in for Supabase (Auth /auth/v1, PostgREST /rest/v1, Storage /storage/v1) answering the app's supabase-kt client.
import argparse, base64, datetime, hashlib, hmac, json, mimetypes, os, random, re, shutil, signal, smtplib, sys, tempfile, threading, time, uuid
from email.message import EmailMessage
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, unquote, urlsplit

SECRET = b"stand-in-jwt-secret"
LOCK = threading.RLock()
A = None  # parsed args
AUTH = {"users": {}, "refresh": {}}  # users by id; refresh token -> user id
OTPS = {}  # target (email or phone) -> {"code", "type", "at"}
TABLES = {}

def now_iso():
    return datetime.datetime.now(datetime.timezone.utc).strftime("%Y-%m-%dT%H:%M:%S.%fZ")

def save_json(path, obj):
    if not A.data_dir:
        return
    os.makedirs(os.path.dirname(path), exist_ok=True)
    tmp = path + ".tmp"
    with open(tmp, "w") as f:
        json.dump(obj, f)
    os.replace(tmp, path)

def load_json(path, default):
    try:
        with open(path) as f:
            return json.load(f)
    except (OSError, ValueError):
        return default

auth_path = lambda: os.path.join(A.data_dir or "", "auth.json")
table_path = lambda name: os.path.join(A.data_dir or "", "tables", name + ".json")

def table(name):
    if name not in TABLES:
        TABLES[name] = load_json(table_path(name), []) if A.data_dir else []
    return TABLES[name]

class Err(Exception):
    def __init__(self, status, body):
        self.status, self.body = status, body

gerr = lambda status, code, msg, **extra: Err(status, dict(code=status, error_code=code, msg=msg, **extra))  # GoTrue's shape
perr = lambda status, code, msg, details=None: Err(status, dict(code=code, details=details, hint=None, message=msg))  # PostgREST's
serr = lambda status, error, msg: Err(status, dict(statusCode=str(status), error=error, message=msg))  # Storage's

# ---------------------------------------------------------------- Auth

b64 = lambda b: base64.urlsafe_b64encode(b).rstrip(b"=").decode()

def make_jwt(user):
    h = b64(json.dumps({"alg": "HS256", "typ": "JWT"}).encode())
    exp = int(time.time()) + 3600
    p = b64(json.dumps({"sub": user["id"], "aud": "authenticated", "role": "authenticated", "exp": exp, "iat": exp - 3600,
                        "email": user.get("email") or "", "phone": user.get("phone") or "", "session_id": str(uuid.uuid4()),
                        "user_metadata": user["user_metadata"], "app_metadata": user["app_metadata"]}).encode())
    sig = b64(hmac.new(SECRET, f"{h}.{p}".encode(), hashlib.sha256).digest())
    return f"{h}.{p}.{sig}"

def jwt_payload(token, verify=True):
    try:
        h, p, s = token.split(".")
        if verify and not hmac.compare_digest(s, b64(hmac.new(SECRET, f"{h}.{p}".encode(), hashlib.sha256).digest())):
            return None
        return json.loads(base64.urlsafe_b64decode(p + "=" * (-len(p) % 4)))
    except (ValueError, TypeError):
        return None

user_json = lambda u: {k: v for k, v in u.items() if k not in ("password", "id_key")}
save_auth = lambda: save_json(auth_path(), AUTH)

def find_user(email=None, phone=None):
    for u in AUTH["users"].values():
        if (email and u.get("email") == email.lower()) or (phone and u.get("phone") == phone):
            return u
    return None

def new_user(email=None, phone=None, password=None, data=None, provider="email"):
    t = now_iso()
    u = {"id": str(uuid.uuid4()), "aud": "authenticated", "role": "authenticated", "email": (email or "").lower(), "phone": phone or "",
         "app_metadata": {"provider": provider, "providers": [provider]}, "user_metadata": data or {}, "identities": [],
         "created_at": t, "updated_at": t, "is_anonymous": False, "password": password}
    AUTH["users"][u["id"]] = u
    return u

def confirm(u, target):
    t = now_iso()
    u["email_confirmed_at" if "@" in target else "phone_confirmed_at"] = t
    u.setdefault("confirmed_at", t)

def session(u):
    u["last_sign_in_at"] = now_iso()
    rt = uuid.uuid4().hex
    AUTH["refresh"][rt] = u["id"]
    save_auth()
    return {"access_token": make_jwt(u), "token_type": "bearer", "expires_in": 3600, "expires_at": int(time.time()) + 3600,
            "refresh_token": rt, "user": user_json(u)}

def send_code(target, kind):
    code = f"{random.randint(0, 999999):06d}"
    OTPS[target] = {"code": code, "type": kind, "at": time.time()}
    print(f"otp {kind} for {target}: {code}", flush=True)
    if "@" not in target:
        return
    m = EmailMessage()
    m["From"], m["To"] = "auth@stand-in.local", target
    m["Subject"] = "Your password reset code" if kind == "recovery" else "Your verification code"
    m.set_content(f"Your code is {code}\n")
    try:
        with smtplib.SMTP(A.smtp_host, A.smtp_port, timeout=5) as s:
            s.send_message(m)
    except OSError as e:
        print(f"mail to {target} not sent: {e}", flush=True)

def bearer_user(h):
    tok = (h.headers.get("Authorization") or "").removeprefix("Bearer ").strip()
    p = jwt_payload(tok)
    if not p or p.get("exp", 0) < time.time():
        raise gerr(401, "bad_jwt", "invalid JWT: unable to parse or verify signature, token is expired or invalid")
    u = AUTH["users"].get(p.get("sub"))
    if not u:
        raise gerr(403, "user_not_found", "User from sub claim in JWT does not exist")
    return u

def check_password(pw):
    if not pw or len(pw) < 6:
        raise gerr(422, "weak_password", "Password should be at least 6 characters.", weak_password={"reasons": ["length"]})

def auth(h, method, path, q, body):
    grant = q.get("grant_type")
    if method == "POST" and path == "signup":
        email, phone = body.get("email"), body.get("phone")
        if not (email or phone):
            raise gerr(400, "validation_failed", "To signup, please provide your email")
        check_password(body.get("password"))
        u = find_user(email, phone)
        if u and (u.get("email_confirmed_at") or u.get("phone_confirmed_at")):
            raise gerr(422, "user_already_exists", "User already registered")
        u = u or new_user(email, phone, provider="email" if email else "phone")
        u["password"], u["user_metadata"] = body["password"], body.get("data") or u["user_metadata"]
        u["confirmation_sent_at"] = now_iso()
        save_auth()
        send_code(email.lower() if email else phone, "signup")
        return 200, user_json(u)
    if method == "POST" and path == "token" and grant == "password":
        u = find_user(body.get("email"), body.get("phone"))
        if not u or not u.get("password") or not hmac.compare_digest(u["password"], body.get("password") or ""):
            raise gerr(400, "invalid_credentials", "Invalid login credentials")
        if not (u.get("email_confirmed_at") or u.get("phone_confirmed_at")):
            raise gerr(400, "email_not_confirmed" if body.get("email") else "phone_not_confirmed",
                       "Email not confirmed" if body.get("email") else "Phone not confirmed")
        return 200, session(u)
    if method == "POST" and path == "token" and grant == "refresh_token":
        uid = AUTH["refresh"].pop(body.get("refresh_token") or "", None)
        if not uid or uid not in AUTH["users"]:
            raise gerr(400, "refresh_token_not_found", "Invalid Refresh Token: Refresh Token Not Found")
        return 200, session(AUTH["users"][uid])
    if method == "POST" and path == "token" and grant == "id_token":
        tok, provider = body.get("id_token") or "", body.get("provider") or "id_token"
        if not tok:
            raise gerr(400, "validation_failed", "id_token required")
        claims = jwt_payload(tok, verify=False) or {}
        key = f"{provider}:{claims.get('sub') or hashlib.sha256(tok.encode()).hexdigest()}"
        u = next((x for x in AUTH["users"].values() if x.get("id_key") == key), None)
        if not u:
            u = new_user(claims.get("email"), provider=provider, data={k: claims[k] for k in ("name", "picture", "email") if k in claims})
            u["id_key"] = key
            confirm(u, u["email"] or "@")
        return 200, session(u)
    if method == "POST" and path == "otp":
        email, phone = body.get("email"), body.get("phone")
        if not (email or phone):
            raise gerr(400, "validation_failed", "You need to provide either an email or a phone number")
        u = find_user(email, phone)
        if not u:
            if body.get("create_user") is False:
                raise gerr(422, "otp_disabled", "Signups not allowed for otp")
            u = new_user(email, phone, data=body.get("data"), provider="email" if email else "phone")
            save_auth()
        send_code(email.lower() if email else phone, "magiclink" if email else "sms")
        return 200, {}
    if method == "POST" and path == "resend":
        target = (body.get("email") or "").lower() or body.get("phone")
        if not find_user(target if "@" in target else None, None if "@" in target else target):
            raise gerr(404, "user_not_found", "User not found")
        send_code(target, body.get("type") or "signup")
        return 200, {}
    if method == "POST" and path == "verify":
        target = (body.get("email") or "").lower() or body.get("phone") or ""
        if body.get("type") not in ("signup", "email", "magiclink", "sms", "recovery", "invite", "phone_change", "email_change"):
            raise gerr(400, "validation_failed", "Verify requires a verification type")
        o, u = OTPS.get(target), find_user(target if "@" in target else None, None if "@" in target else target)
        if not (o and u and hmac.compare_digest(o["code"], str(body.get("token") or ""))) or time.time() - o["at"] > 3600:
            raise gerr(403, "otp_expired", "Token has expired or is invalid")
        del OTPS[target]
        confirm(u, target)
        return 200, session(u)
    if method == "POST" and path == "recover":
        email = (body.get("email") or "").lower()
        u = find_user(email)
        if u:
            u["recovery_sent_at"] = now_iso()
            save_auth()
            send_code(email, "recovery")
        return 200, {}
    if path == "user" and method == "GET":
        return 200, user_json(bearer_user(h))
    if path == "user" and method == "PUT":
        u = bearer_user(h)
        if body.get("password") is not None:
            check_password(body["password"])
            u["password"] = body["password"]
        if body.get("email"):
            u["email"] = body["email"].lower()
        if body.get("phone"):
            u["phone"] = body["phone"]
        if isinstance(body.get("data"), dict):
            u["user_metadata"].update(body["data"])
        u["updated_at"] = now_iso()
        save_auth()
        return 200, user_json(u)
    if method == "POST" and path == "logout":
        u = bearer_user(h)
        for rt in [k for k, v in AUTH["refresh"].items() if v == u["id"]]:
            del AUTH["refresh"][rt]
        save_auth()
        return 204, None
    if method == "GET" and path in ("health", "settings"):
        return 200, {"name": "GoTrue", "external": {"email": True, "phone": True}, "mailer_autoconfirm": False}
    raise gerr(404, "not_found", f"no route {method} /auth/v1/{path}")

# ---------------------------------------------------------------- PostgREST

def split_top(s):
    out, depth, cur, quote = [], 0, "", False
    for ch in s:
        if ch == '"':
            quote = not quote
        elif not quote and ch in "({":
            depth += 1
        elif not quote and ch in ")}":
            depth -= 1
        elif ch == "," and depth == 0 and not quote:
            out.append(cur)
            cur = ""
            continue
        cur += ch
    return out + [cur] if cur or out else []

unq = lambda v: (v[1:-1].replace('\\"', '"') if len(v) >= 2 and v[0] == v[-1] == '"' else v)

def coerce(rv, s):
    if isinstance(rv, bool):
        return rv, s.lower() in ("true", "t", "1")
    if isinstance(rv, (int, float)):
        try:
            return rv, float(s)
        except ValueError:
            return str(rv), s
    if isinstance(rv, (list, dict)):
        return json.dumps(rv, separators=(",", ":")), s
    return str(rv), s

def like_re(pat, ci):
    rx = "".join(".*" if c in "*%" else "." if c == "_" else re.escape(c) for c in pat)
    return re.compile(f"^{rx}$", re.S | (re.I if ci else 0))

def op_pred(col, op, val):
    neg = op.startswith("not.")
    if neg:
        op = op[4:]
    if op in ("eq", "neq", "gt", "gte", "lt", "lte"):
        f = {"eq": lambda a, b: a == b, "neq": lambda a, b: a != b, "gt": lambda a, b: a > b,
             "gte": lambda a, b: a >= b, "lt": lambda a, b: a < b, "lte": lambda a, b: a <= b}[op]
        def p(r):
            rv = r.get(col)
            return rv is not None and f(*coerce(rv, unq(val)))
    elif op in ("like", "ilike"):
        rx = like_re(unq(val), op == "ilike")
        p = lambda r: r.get(col) is not None and bool(rx.match(str(r.get(col))))
    elif op == "in":
        items = [unq(x.strip()) for x in split_top(val.strip()[1:-1])]
        p = lambda r: r.get(col) is not None and any(a == b for a, b in (coerce(r.get(col), i) for i in items))
    elif op == "is":
        want = {"null": None, "true": True, "false": False}.get(val.lower(), "?")
        p = lambda r: r.get(col) is want if want is None else r.get(col) == want
    elif op in ("cs", "cd"):
        items = [unq(x.strip()) for x in split_top(val.strip()[1:-1])]
        def p(r):
            have = [str(x) for x in (r.get(col) or [])]
            return all(i in have for i in items) if op == "cs" else all(h in items for h in have)
    else:
        raise perr(400, "PGRST100", f'"failed to parse filter ({op}.{val})" (line 1, column 1)')
    return (lambda r: not p(r)) if neg else p

def logic_pred(kind, inner):
    preds = []
    for item in split_top(inner):
        item = item.strip()
        m = re.match(r"^(not\.)?(and|or)\((.*)\)$", item, re.S)
        if m:
            sub = logic_pred(m.group(2), m.group(3))
            preds.append((lambda s: lambda r: not s(r))(sub) if m.group(1) else sub)
        else:
            col, _, rest = item.partition(".")
            op, _, val = rest[4:].partition(".") if rest.startswith("not.") else rest.partition(".")
            preds.append(op_pred(col, ("not." if rest.startswith("not.") else "") + op, val))
    return (lambda r: all(p(r) for p in preds)) if kind == "and" else (lambda r: any(p(r) for p in preds))

RESERVED = {"select", "order", "limit", "offset", "on_conflict", "columns"}

def row_filter(q):
    preds = []
    for k, v in q:
        if k in RESERVED:
            continue
        if k in ("or", "and", "not.or", "not.and"):
            sub = logic_pred(k.split(".")[-1], v.strip()[1:-1])
            preds.append((lambda s: lambda r: not s(r))(sub) if k.startswith("not.") else sub)
        else:
            op, _, val = v[4:].partition(".") if v.startswith("not.") else v.partition(".")
            preds.append(op_pred(k, ("not." if v.startswith("not.") else "") + op, val))
    return lambda r: all(p(r) for p in preds)

def sort_rows(rows, order):
    for term in reversed([t for t in order.split(",") if t]):
        parts = term.split(".")
        col, desc = parts[0], "desc" in parts[1:]
        nulls_first = "nullsfirst" in parts[1:] or (desc and "nullslast" not in parts[1:])
        key = lambda r: (0, r[col]) if isinstance(r.get(col), (int, float)) and not isinstance(r.get(col), bool) else (1, str(r[col]))
        present = sorted([r for r in rows if r.get(col) is not None], key=key, reverse=desc)
        nulls = [r for r in rows if r.get(col) is None]
        rows = nulls + present if nulls_first else present + nulls
    return rows

def project(rows, select):
    if not select or select.strip() == "*":
        return rows
    cols = []
    for item in split_top(select):
        item = item.strip()
        if "(" in item:
            continue  # embedded resources are not kept by this stand-in
        alias, _, name = item.rpartition(":") if ":" in item.replace("::", "") else ("", "", item)
        name = name.split("::")[0]
        cols.append((alias.split("::")[0] or name, name))
    if any(n == "*" for _, n in cols):
        return rows
    return [{a: r.get(n) for a, n in cols} for r in rows]

def prefer(h):
    return {k.strip(): v.strip() for k, _, v in (p.partition("=") for p in (h.headers.get("Prefer") or "").split(","))}

# Column defaults of the tables (schema.json beside this file), filled into a new row that leaves the column out.
SCHEMA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "schema.json")))

def fill_defaults(tname, r):
    for col, default in SCHEMA.get(tname, {}).items():
        if col in r:
            continue
        if isinstance(default, dict) and "slug_of" in default:
            r[col] = re.sub(r"[^a-z0-9]+", "-", str(r.get(default["slug_of"]) or "").lower()).strip("-")
        else:
            r[col] = json.loads(json.dumps(default))

SERIAL_TABLES = {"todos"}  # tables whose id is an integer identity column (the app reads it as Int)

def new_id(rows, tname=""):
    ids = [r.get("id") for r in rows]
    if tname in SERIAL_TABLES and not ids:
        return 1
    if ids and all(isinstance(i, int) and not isinstance(i, bool) for i in ids):
        return max(ids) + 1
    return str(uuid.uuid4())

def rest(h, method, tname, qlist, body):
    if tname.startswith("rpc/"):
        raise perr(404, "PGRST202", f"Could not find the function public.{tname[4:]} in the schema cache")
    q, pref, rows = dict(qlist), prefer(h), table(tname)
    headers, match = {}, row_filter(qlist)
    if method in ("GET", "HEAD"):
        res = sort_rows([r for r in rows if match(r)], q.get("order", ""))
        total, off = len(res), int(q.get("offset", 0))
        rng = re.match(r"(\d+)-(\d*)", h.headers.get("Range") or "")
        if rng:
            off = int(rng.group(1))
            res = res[off:int(rng.group(2)) + 1] if rng.group(2) else res[off:]
        else:
            res = res[off:off + int(q["limit"])] if "limit" in q else res[off:]
        headers["Content-Range"] = (f"{off}-{off + len(res) - 1}" if res else "*") + (f"/{total}" if "count" in pref else "/*")
        out = project(res, q.get("select"))
    elif method == "POST":
        items = body if isinstance(body, list) else [body]
        if "columns" in q:
            keep = [unq(c.strip()) for c in q["columns"].split(",")]
            items = [{k: v for k, v in i.items() if k in keep} for i in items]
        keys = [c.strip() for c in q.get("on_conflict", "id").split(",")]
        res_mode, out = pref.get("resolution"), []
        for item in items:
            old = next((r for r in rows if all(k in item and r.get(k) == item[k] for k in keys)), None)
            if old is not None and res_mode == "merge-duplicates":
                old.update(item)
                out.append(old)
            elif old is not None and res_mode == "ignore-duplicates":
                continue
            elif old is not None:
                raise perr(409, "23505", f'duplicate key value violates unique constraint "{tname}_pkey"',
                           f"Key ({','.join(keys)})=({','.join(str(item[k]) for k in keys)}) already exists.")
            else:
                r = dict(item)
                r.setdefault("id", new_id(rows, tname))
                r.setdefault("created_at", now_iso())
                fill_defaults(tname, r)
                rows.append(r)
                out.append(r)
        save_json(table_path(tname), rows)
        out = project(out, q.get("select"))
    elif method == "PATCH":
        out = [r for r in rows if match(r)]
        for r in out:
            r.update(body or {})
        save_json(table_path(tname), rows)
        out = project(out, q.get("select"))
    elif method == "DELETE":
        out = [r for r in rows if match(r)]
        rows[:] = [r for r in rows if not match(r)]
        save_json(table_path(tname), rows)
        out = project(out, q.get("select"))
    else:
        raise perr(405, "PGRST000", f"method {method} not allowed")
    if "count" in pref and method != "GET" and method != "HEAD":
        headers["Content-Range"] = f"*/{len(out)}"
    single = "vnd.pgrst.object" in (h.headers.get("Accept") or "")
    if method in ("GET", "HEAD") or pref.get("return") == "representation":
        if single:
            if len(out) != 1:
                raise perr(406, "PGRST116", "JSON object requested, multiple (or no) rows returned", f"The result contains {len(out)} rows")
            out = out[0]
        return (201 if method == "POST" else 200), out, headers
    return (201 if method == "POST" else 204), None, headers

# ---------------------------------------------------------------- Storage

def obj_path(bucket, key):
    parts = [p for p in (bucket + "/" + key).split("/") if p]
    if not parts or any(p in (".", "..") for p in parts):
        raise serr(400, "InvalidKey", "Invalid key")
    return os.path.join(A.storage_dir, *parts)

def storage(h, method, path, raw):
    m = re.match(r"^object/(?:(public|authenticated)/)?([^/]+)(?:/(.*))?$", path)
    if not m:
        raise serr(404, "not_found", f"no route {method} /storage/v1/{path}")
    bucket, key = m.group(2), unquote(m.group(3) or "")
    if method in ("POST", "PUT") and key:
        p = obj_path(bucket, key)
        if os.path.exists(p) and method == "POST" and (h.headers.get("x-upsert") or "").lower() != "true":
            raise serr(409, "Duplicate", "The resource already exists")
        os.makedirs(os.path.dirname(p), exist_ok=True)
        with open(p, "wb") as f:
            f.write(raw)
        return 200, {"Key": f"{bucket}/{key}", "Id": str(uuid.uuid5(uuid.NAMESPACE_URL, f"{bucket}/{key}"))}, {}
    if method in ("GET", "HEAD") and key:
        p = obj_path(bucket, key)
        if not os.path.isfile(p):
            raise serr(404, "not_found", "Object not found")
        with open(p, "rb") as f:
            return 200, f.read(), {"Content-Type": mimetypes.guess_type(p)[0] or "application/octet-stream"}
    if method == "DELETE":
        body = json.loads(raw or b"{}")
        out = []
        for pre in body.get("prefixes", []) if not key else [key]:
            p = obj_path(bucket, pre)
            if os.path.isfile(p):
                os.remove(p)
                out.append({"name": pre, "bucket_id": bucket})
        return 200, out if not key else {"message": "Successfully deleted"}, {}
    raise serr(405, "not_allowed", f"method {method} not allowed")

# ---------------------------------------------------------------- HTTP

class H(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        pass

    def read_body(self):
        if (self.headers.get("Transfer-Encoding") or "").lower() == "chunked":
            data = b""
            while True:
                n = int(self.rfile.readline().split(b";")[0], 16)
                data += self.rfile.read(n)
                self.rfile.readline()
                if n == 0:
                    return data
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    def send(self, status, body, headers=None, head=False):
        if isinstance(body, bytes):
            data = body
        else:
            data = b"" if body is None else json.dumps(body).encode()
            headers = {"Content-Type": "application/json", **(headers or {})}
        self.send_response(status)
        for k, v in (headers or {}).items():
            self.send_header(k, v)
        self.send_header("Content-Length", str(0 if status == 204 else len(data)))
        self.end_headers()
        if not head and status != 204:
            self.wfile.write(data)

    def handle_any(self):
        u = urlsplit(self.path)
        path, qlist = unquote(u.path), parse_qsl(u.query, keep_blank_values=True)
        raw, m = self.read_body(), self.command
        headers = {}
        try:
            with LOCK:
                if path.startswith("/auth/v1/"):
                    body = json.loads(raw) if raw.strip() else {}
                    status, out = auth(self, m, path[9:].strip("/"), dict(qlist), body)
                elif path.startswith("/rest/v1/"):
                    body = json.loads(raw) if raw.strip() else None
                    status, out, headers = rest(self, m, path[9:].strip("/"), qlist, body)
                elif path.startswith("/storage/v1/"):
                    status, out, headers = storage(self, m, u.path[12:], raw)
                elif path == "/__stub/otp":
                    o = OTPS.get(dict(qlist).get("target", "").lower() if "@" in dict(qlist).get("target", "") else dict(qlist).get("target"))
                    status, out = (200, {"code": o["code"], "type": o["type"]}) if o else (404, {"message": "no code"})
                else:
                    status, out = 404, {"message": "not found"}
        except Err as e:
            status, out = e.status, e.body
        except (ValueError, KeyError, TypeError, AttributeError) as e:
            status, out = 400, {"code": 400, "error_code": "bad_request", "msg": str(e), "message": str(e)}
        self.send(status, out, headers, head=m == "HEAD")

    do_GET = do_POST = do_PUT = do_PATCH = do_DELETE = do_HEAD = handle_any

def main():
    global A
    ap = argparse.ArgumentParser()
    ap.add_argument("--port", type=int, default=24321)
    ap.add_argument("--data-dir")
    ap.add_argument("--smtp-host", default="127.0.0.1")
    ap.add_argument("--smtp-port", type=int, default=2525)
    A = ap.parse_args()
    tmp = None
    if A.data_dir:
        os.makedirs(A.data_dir, exist_ok=True)
        AUTH.update(load_json(auth_path(), AUTH))
        A.storage_dir = os.path.join(A.data_dir, "storage")
    else:
        tmp = A.storage_dir = tempfile.mkdtemp(prefix="supabase-stub-")
    srv = ThreadingHTTPServer(("127.0.0.1", A.port), H)
    srv.daemon_threads = True
    signal.signal(signal.SIGTERM, lambda *_: sys.exit(0))
    print(f"listening on {srv.server_address[1]}", flush=True)
    try:
        srv.serve_forever()
    except (KeyboardInterrupt, SystemExit):
        pass
    finally:
        srv.server_close()
        if tmp:
            shutil.rmtree(tmp, ignore_errors=True)

if __name__ == "__main__":
    main()
