"""Stand-in for the WeChat sign-in service (jscode2session); not the real service.

Answers GET /sns/jscode2session?appid=..&secret=..&js_code=C with
{"session_key":..,"openid":..,"unionid":..}, as for an app bound to an open platform account, or with
{"errcode":..,"errmsg":..} when C is empty. The openid is derived from C: the same code always gives
the same openid, different codes give different ones. Usage: python3 stubs/wechat.py [port]
"""
import hashlib
import json
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlparse


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        code = parse_qs(url.query).get("js_code", [""])[0]
        if url.path != "/sns/jscode2session":
            self.send_error(404)
            return
        digest = hashlib.sha256(code.encode()).hexdigest()
        answer = {"session_key": digest[32:], "openid": "o" + digest[:27], "unionid": "u" + digest[27:54]}
        body = json.dumps(answer if code else {"errcode": 41008, "errmsg": "missing code"}, separators=(",", ":"))
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.end_headers()
        self.wfile.write(body.encode())


if __name__ == "__main__":
    HTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8081), Handler).serve_forever()
