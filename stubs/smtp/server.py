# Stand-in SMTP server (EHLO, STARTTLS, AUTH PLAIN/LOGIN, MAIL/RCPT/DATA) keeping mails as .eml, readable over HTTP.
import argparse, base64, email, email.policy, glob, os, shutil, signal, socketserver, ssl, subprocess, sys, tempfile, threading, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

A = None
TLS = None  # ssl.SSLContext when openssl made a certificate
SEQ = [0]
SEQ_LOCK = threading.Lock()

class Smtp(socketserver.StreamRequestHandler):
    def reply(self, line):
        self.wfile.write((line + "\r\n").encode())
        self.wfile.flush()

    def line(self):
        data = self.rfile.readline(65536)
        if not data:
            raise EOFError
        return data.decode("utf-8", "replace").rstrip("\r\n")

    def handle(self):
        self.tls, self.authed, self.sender, self.rcpts = False, False, None, []
        self.reply("220 127.0.0.1 ESMTP stand-in")
        try:
            while True:
                cmd = self.line()
                verb, _, arg = cmd.partition(" ")
                verb = verb.upper()
                if verb in ("EHLO", "HELO"):
                    ext = ["AUTH PLAIN LOGIN", "8BITMIME", "SIZE 10485760"] + (["STARTTLS"] if TLS and not self.tls else [])
                    if verb == "HELO":
                        self.reply("250 127.0.0.1")
                    else:
                        for i, e in enumerate(["127.0.0.1"] + ext):
                            self.reply(("250 " if i == len(ext) else "250-") + e)
                elif verb == "STARTTLS" and TLS and not self.tls:
                    self.reply("220 Ready to start TLS")
                    self.connection = self.request = TLS.wrap_socket(self.connection, server_side=True)
                    self.rfile, self.wfile = self.connection.makefile("rb"), self.connection.makefile("wb")
                    self.tls, self.authed = True, False
                elif verb == "AUTH":
                    self.auth(arg.split())
                elif verb == "MAIL":
                    self.sender, self.rcpts = arg.partition(":")[2].split()[0].strip("<>") if ":" in arg else "", []
                    self.reply("250 OK")
                elif verb == "RCPT":
                    if self.sender is None:
                        self.reply("503 MAIL first")
                        continue
                    self.rcpts.append(arg.partition(":")[2].split()[0].strip("<>"))
                    self.reply("250 OK")
                elif verb == "DATA":
                    if not self.rcpts:
                        self.reply("503 RCPT first")
                        continue
                    self.reply("354 End data with <CR><LF>.<CR><LF>")
                    lines = []
                    while (ln := self.rfile.readline(1 << 20)) not in (b".\r\n", b".\n", b""):
                        lines.append(ln[1:] if ln.startswith(b"..") else ln)
                    self.store(b"".join(lines))
                    self.sender, self.rcpts = None, []
                    self.reply("250 OK queued")
                elif verb == "RSET":
                    self.sender, self.rcpts = None, []
                    self.reply("250 OK")
                elif verb == "NOOP":
                    self.reply("250 OK")
                elif verb == "QUIT":
                    self.reply("221 Bye")
                    return
                else:
                    self.reply("502 Command not implemented")
        except (EOFError, OSError, ssl.SSLError):
            pass

    def auth(self, args):
        mech = args[0].upper() if args else ""
        if mech == "PLAIN":
            if len(args) > 1:
                raw = args[1]
            else:
                self.reply("334 ")
                raw = self.line()
            parts = base64.b64decode(raw).decode("utf-8", "replace").split("\0")
            user, pw = (parts[1], parts[2]) if len(parts) == 3 else ("", "")
        elif mech == "LOGIN":
            if len(args) > 1:
                user = base64.b64decode(args[1]).decode()
            else:
                self.reply("334 VXNlcm5hbWU6")
                user = base64.b64decode(self.line()).decode()
            self.reply("334 UGFzc3dvcmQ6")
            pw = base64.b64decode(self.line()).decode()
        else:
            return self.reply("504 Unrecognized authentication type")
        self.authed = user == A.user and pw == A.password
        self.reply("235 Authentication successful" if self.authed else "535 5.7.8 Authentication credentials invalid")

    def store(self, data):
        with SEQ_LOCK:
            SEQ[0] += 1
            name = f"{time.strftime('%Y%m%d-%H%M%S')}-{SEQ[0]:05d}.eml"
        hdr = f"X-Stub-Mail-From: {self.sender}\r\nX-Stub-Rcpt-To: {', '.join(self.rcpts)}\r\n".encode()
        with open(os.path.join(A.mail_dir, name), "wb") as f:
            f.write(hdr + data)
        print(f"mail {name} from {self.sender} to {', '.join(self.rcpts)}", flush=True)

def mail_text(path):
    with open(path, "rb") as f:
        msg = email.message_from_binary_file(f, policy=email.policy.default)
    parts = [p for p in msg.walk() if not p.is_multipart()]
    body = "\n".join(p.get_content() for p in parts if p.get_content_type().startswith("text/"))
    return f"From: {msg['From']}\nTo: {msg['To']}\nSubject: {msg['Subject']}\n\n{body}"

class Http(BaseHTTPRequestHandler):
    def log_message(self, fmt, *args):
        pass

    def do_GET(self):
        u = urlsplit(self.path)
        to = (parse_qs(u.query).get("to") or [""])[0].lower()
        files = sorted(glob.glob(os.path.join(A.mail_dir, "*.eml")), reverse=True)
        hit = None
        for f in files if u.path == "/latest" else []:
            with open(f, "rb") as fh:
                fh.readline()
                rcpts = [r.strip().lower() for r in fh.readline().decode().partition(":")[2].split(",")]
            if not to or to in rcpts:
                hit = f
                break
        data, status = (mail_text(hit).encode(), 200) if hit else (b"no mail\n", 404)
        self.send_response(status)
        self.send_header("Content-Type", "text/plain; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

def make_tls():
    if not shutil.which("openssl"):
        return None
    d = tempfile.mkdtemp(prefix="smtp-stub-tls-")
    key, crt = os.path.join(d, "key.pem"), os.path.join(d, "cert.pem")
    subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "30", "-subj", "/CN=127.0.0.1",
                    "-addext", "subjectAltName=IP:127.0.0.1,DNS:localhost", "-keyout", key, "-out", crt],
                   check=True, capture_output=True)
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(crt, key)
    shutil.rmtree(d, ignore_errors=True)
    return ctx

def main():
    global A, TLS
    ap = argparse.ArgumentParser()
    ap.add_argument("--port", type=int, default=2525)
    ap.add_argument("--http-port", type=int, default=2580)
    ap.add_argument("--mail-dir", "--data-dir", dest="mail_dir")
    ap.add_argument("--user", default="stand-in@127.0.0.1")
    ap.add_argument("--password", default="stand-in-smtp-password")
    A = ap.parse_args()
    A.mail_dir = A.mail_dir or tempfile.mkdtemp(prefix="smtp-stub-mail-")
    os.makedirs(A.mail_dir, exist_ok=True)
    TLS = make_tls()
    socketserver.ThreadingTCPServer.allow_reuse_address = True
    smtp = socketserver.ThreadingTCPServer(("127.0.0.1", A.port), Smtp)
    smtp.daemon_threads = True
    http = ThreadingHTTPServer(("127.0.0.1", A.http_port), Http)
    threading.Thread(target=http.serve_forever, daemon=True).start()
    signal.signal(signal.SIGTERM, lambda *_: sys.exit(0))
    print(f"listening on {smtp.server_address[1]}", flush=True)
    try:
        smtp.serve_forever()
    except (KeyboardInterrupt, SystemExit):
        pass
    finally:
        smtp.server_close()
        http.server_close()

if __name__ == "__main__":
    main()
