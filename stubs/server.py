# Stand-in for the app server, which can't be had here: python3 stubs/server.py PORT DIR serves
# POST /api/apps/add on localhost and stores each upload under DIR/<package>/.
import email, os, sys
from http.server import BaseHTTPRequestHandler, HTTPServer


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        if self.path != "/api/apps/add":
            return self.send_error(404)
        body = b""
        while True:
            size = int(self.rfile.readline(), 16)
            body += self.rfile.read(size)
            self.rfile.readline()
            if not size:
                break
        form = email.message_from_bytes(b"Content-Type: " + self.headers["Content-Type"].encode() + b"\r\n\r\n" + body)
        parts = {part.get_param("name", header="content-disposition"): part for part in form.get_payload()}
        folder = os.path.join(sys.argv[2], parts["package"].get_payload(decode=True).decode())
        os.makedirs(folder, exist_ok=True)
        for field in ("name", "user_id", "apk", "icon"):
            with open(os.path.join(folder, parts[field].get_filename() or field), "wb") as out:
                out.write(parts[field].get_payload(decode=True))
        self.send_response(200)
        self.end_headers()


HTTPServer(("localhost", int(sys.argv[1])), Handler).serve_forever()
