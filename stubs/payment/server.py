# Stand-in payment gateway (BuildConfig PAYMENT_URL): mobile-wallet orders with their status, TrxID checks, crypto
# invoices and their verification, promo codes, and the web checkout page. Nothing is paid unless the --data file says
# "paid": true (only tests write that); promo codes and the crypto address come from the same file, read on each request.
import argparse, json, os, sys, threading, uuid
from http.server import BaseHTTPRequestHandler
sys.path.append(os.path.dirname(os.path.dirname(os.path.abspath(__file__))))
from serve import serve  # stubs/serve.py

A = None
LOCK = threading.Lock()
ORDERS = {}  # order id -> {"plan_id", "amount", "method", "user_id"}
INVOICES = {}  # invoice id -> {"address", "amount", "currency"}

def data():
    try:
        with open(A.data) as f:
            return json.load(f)
    except (OSError, ValueError):
        return {}

def amount_of(text):
    digits = "".join(c for c in str(text) if c.isdigit() or c == ".")
    try:
        return float(digits)
    except ValueError:
        return 0.0

class H(BaseHTTPRequestHandler):
    def log_message(self, fmt, *args):
        pass

    def send(self, status, obj, kind="application/json"):
        body = obj.encode() if isinstance(obj, str) else json.dumps(obj).encode()
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def base(self):
        return f"http://127.0.0.1:{A.port}"

    def do_GET(self):
        path = self.path.split("?")[0]
        paid = data().get("paid", False) is True
        if path.startswith("/api/swapnopay/order/"):
            order_id = path.rsplit("/", 1)[1]
            with LOCK:
                known = order_id in ORDERS
            if not known:
                return self.send(404, {"status": "NOT_FOUND", "detail": f"Order {order_id} not found"})
            return self.send(200, {"order_id": order_id, "status": "PAID" if paid else "PENDING"})
        if path.startswith("/pay/"):  # the order's payment page; once paid it links to the checkout return page
            order_id = path.rsplit("/", 1)[1]
            back = f'<a href="/checkout/{order_id}">Return to the app</a>' if paid else "Waiting for payment"
            return self.send(200, f"<html><body><h1>Order {order_id}</h1>{back}</body></html>", "text/html")
        if path.startswith("/checkout/"):  # the web checkout return page (BuildConfig CHECKOUT_URL)
            order_id = path.rsplit("/", 1)[1]
            return self.send(200, f"<html><body><h1>Checkout {order_id} complete</h1></body></html>", "text/html")
        self.send(404, {"detail": "not found"})

    def do_POST(self):
        path = self.path.split("?")[0]
        try:
            body = json.loads(self.rfile.read(int(self.headers.get("Content-Length") or 0)) or b"{}")
        except ValueError:
            return self.send(400, {"detail": "body is not JSON"})
        d = data()
        paid = d.get("paid", False) is True
        if path == "/api/swapnopay/order":
            if not body.get("plan_id") or amount_of(body.get("amount")) <= 0:
                return self.send(400, {"status": "FAILED", "detail": "plan_id and a positive amount are required"})
            order_id = "ORD-" + uuid.uuid4().hex[:10].upper()
            with LOCK:
                ORDERS[order_id] = {k: body.get(k) for k in ("plan_id", "amount", "method", "user_id")}
            return self.send(200, {"status": "SUCCESS", "order_id": order_id, "payment_url": f"{self.base()}/pay/{order_id}"})
        if path == "/api/swapnopay/verify":
            trx = str(body.get("trx_id") or "").strip()
            if not trx:
                return self.send(400, {"status": "FAILED", "detail": "trx_id is required"})
            return self.send(200 if paid else 402, {"trx_id": trx, "status": "PAID" if paid else "UNPAID"})
        if path == "/api/crypto/invoice":
            if not body.get("plan_id"):
                return self.send(400, {"success": False, "detail": "plan_id is required"})
            invoice = {"invoice_id": "INV-" + uuid.uuid4().hex[:10].upper(), "address": d.get("crypto_address", ""),
                       "amount": amount_of(body.get("amount")) / float(d.get("crypto_rate", 1) or 1), "currency": d.get("crypto_currency", "USDT")}
            with LOCK:
                INVOICES[invoice["invoice_id"]] = invoice
            return self.send(200, {"success": True, "invoice": invoice})
        if path == "/api/crypto/verify":
            with LOCK:
                known = body.get("invoice_id") in INVOICES
            if not known:
                return self.send(404, {"success": False, "detail": "Invoice not found"})
            return self.send(200, {"success": paid, "status": "PAID" if paid else "UNPAID"})
        if path == "/api/promo/validate":
            code = str(body.get("code") or "").strip().upper()
            amount = float(body.get("amount") or 0)
            percent = {k.upper(): v for k, v in d.get("promo_codes", {}).items()}.get(code)
            if percent is None:
                return self.send(200, {"valid": False, "discount": 0, "final_amount": amount, "message": f"Promo code {code} is not valid"})
            discount = round(amount * float(percent) / 100, 2)
            return self.send(200, {"valid": True, "discount": discount, "final_amount": round(amount - discount, 2),
                                   "message": f"{percent}% off applied"})
        self.send(404, {"detail": "not found"})

def main():
    global A
    ap = argparse.ArgumentParser()
    ap.add_argument("--port", type=int, default=24360)
    ap.add_argument("--data", required=True, help='JSON: paid (bool), promo_codes {CODE: percent}, crypto_address, crypto_currency, crypto_rate')
    A = ap.parse_args()
    serve(A.port, H)

if __name__ == "__main__":
    main()
