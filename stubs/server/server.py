#!/usr/bin/env python3
# Stands in for the app's config server (http://config-server.example/i.php) and its wallpaper
# server (Config.SERVER_URL, http://wallpaper-server.example), which can't be reached here.
# Run it as the JVM's HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8089): requests come
# with absolute URLs and are dispatched on the host. Data: config.json (re-read on each request),
# wallpapers.json (view counts kept in memory) and files/ (made by make_files.py).
import argparse
import json
import math
import os
import random
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
TYPES = {".png": "image/png", ".gif": "image/gif", ".mp4": "video/mp4"}

CONFIG = os.path.join(HERE, "config.json")
with open(os.path.join(HERE, "wallpapers.json")) as f:
    DATA = json.load(f)
WALLS = DATA["wallpapers"]
LOCK = threading.Lock()


def by(key):
    return lambda items: sorted(items, key=lambda w: w[key], reverse=True)


# Each list kind: query parameters -> the matching wallpapers in that list's order.
KINDS = {
    "latest": lambda q: by("date")(WALLS),
    "popular": lambda q: by("view")(WALLS),
    "downloaded": lambda q: by("download")(WALLS),
    "premium": lambda q: [w for w in by("date")(WALLS) if w["premium"] == (0 if q.get("id") == "0" else 1)],
    "free": lambda q: [w for w in by("date")(WALLS) if w["premium"] == 0],
    "live": lambda q: [w for w in by("date")(WALLS) if w["type"] == "VIDEO"],
    "random": lambda q: random.sample(WALLS, len(WALLS)),
    "search": lambda q: [w for w in by("date")(WALLS) if matches(w, q.get("query", ""))],
}


def matches(w, text):
    text = text.strip().lower()
    return bool(text) and (text in w["name"].lower() or any(text in t.lower() for t in w["tags"].split(",")))


def page_of(items, q):
    size = DATA["page_size"]
    try:
        page = max(1, int(q.get("page", "1")))
    except ValueError:
        page = 1
    return {"last_page": max(1, math.ceil(len(items) / size)), "data": items[(page - 1) * size:page * size]}


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def do_GET(self):
        self.dispatch(b"")

    def do_POST(self):
        self.dispatch(self.rfile.read(int(self.headers.get("Content-Length") or 0)))

    def dispatch(self, body):
        url = urlsplit(self.path)
        host = (url.hostname or self.headers.get("Host", "").split(":")[0]).lower()
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        q.update({k: v[0] for k, v in parse_qs(body.decode("utf-8", "replace")).items()})
        path = url.path.lstrip("/")
        try:
            if host == "config-server.example" and path == "i.php":
                self.config(q)
            elif host == "wallpaper-server.example":
                self.wallpapers(path, q)
            else:
                self.send_json(404, {"error": "not found"})
        except Exception as e:
            self.send_json(500, {"error": str(e)})

    def config(self, q):
        with open(CONFIG) as f:
            apps = json.load(f)
        entry = apps.get(q.get("pack", ""))
        if entry is None:
            self.send_json(404, {"error": "unknown app"})
        else:
            self.send_json(200, [entry])

    def wallpapers(self, path, q):
        kind = path[4:] if path.startswith("api/") else None
        if path.startswith("files/") and "/" not in path[6:] and os.path.isfile(os.path.join(HERE, path)):
            with open(os.path.join(HERE, path), "rb") as f:
                self.send(200, TYPES.get(os.path.splitext(path)[1], "application/octet-stream"), f.read())
        elif kind == "settings":
            self.send_json(200, DATA["settings"])
        elif kind == "home":
            with LOCK:  # encoded under the lock: view counts change as views are posted
                body = json.dumps([{"name": s, "data": KINDS[s]({})[:10]} for s in DATA["sections"]])
            self.send_json(200, body)
        elif kind == "view" and self.command == "POST":
            with LOCK:
                hit = [w for w in WALLS if w["id"] == q.get("id")]
                for w in hit:
                    w["view"] += 1
            self.send_json(200 if hit else 404, {"status": "ok"} if hit else {"error": "unknown id"})
        elif kind in KINDS:
            with LOCK:
                body = json.dumps(page_of(KINDS[kind](q), q))
            self.send_json(200, body)
        else:
            self.send_json(404, {"error": "not found"})

    def send_json(self, code, obj):
        text = obj if isinstance(obj, str) else json.dumps(obj)
        self.send(code, "application/json; charset=utf-8", text.encode())

    def send(self, code, ctype, data):
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, fmt, *args):
        sys.stderr.write("stub %s\n" % (fmt % args))


def main():
    global CONFIG
    ap = argparse.ArgumentParser(description="Stand-in config and wallpaper server (use as HTTP proxy).")
    ap.add_argument("--port", type=int, default=8089)
    ap.add_argument("--config", default=CONFIG)
    args = ap.parse_args()
    CONFIG = os.path.abspath(args.config)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    sys.stderr.write("stub server on 127.0.0.1:%d (config %s)\n" % (args.port, CONFIG))
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
