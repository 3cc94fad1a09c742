#!/usr/bin/env python3
"""Store server stand-in for the TorriNex store app (the store's real backend can't be had here).

A small working HTTP server for the store API that ApiClient calls, kept in memory and seeded from
catalog.json beside this file: sign-in and registration, the catalog and its search, app cards,
latest versions, checkout, downloads with a computed SHA-256, the files and the placeholder images
in media/. Billing can't be had: a paid app is never paid here. Neither can the licence server:
every POST /api/licenses/check is refused, and no signing key is known.

Usage: python3 stubs/store_server.py PORT   (listens on 127.0.0.1:PORT; the API is under /api)
"""
import hashlib
import json
import secrets
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path
from urllib.parse import parse_qs, urlparse

HERE = Path(__file__).resolve().parent
DATA = json.loads((HERE / "catalog.json").read_text(encoding="utf-8"))
USERS = {user["email"].lower(): user for user in DATA["users"]}
APPS = {app["slug"]: app for app in DATA["apps"]}
TOKENS = {}
LOCK = threading.Lock()
LIST_FIELDS = ("id", "slug", "name", "shortDescription", "category", "platforms", "status",
               "downloadCount", "developerName", "priceRub", "updatedAt")


def file_name(app, version):
    return f"{app['slug']}-{version['version']}.apk"


# The package file of each version: the stand-in has no real builds, so each is a short text.
FILES = {
    file_name(app, version): f"TorriNex stand-in package {app['slug']} {version['version']}\n".encode()
    for app in DATA["apps"] for version in app["versions"]
}


def version_json(app, version):
    body = FILES[file_name(app, version)]
    return dict(version, fileSize=len(body), checksum=hashlib.sha256(body).hexdigest())


def latest_version(app, platform):
    versions = [v for v in app["versions"] if v["platform"] == platform]
    return max(versions, key=lambda v: v["publishedAt"]) if versions else None


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        self.route("GET")

    def do_POST(self):
        self.route("POST")

    def send(self, code, payload, content_type="application/json; charset=utf-8"):
        body = payload if isinstance(payload, bytes) else json.dumps(payload, ensure_ascii=False).encode()
        self.send_response(code)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def fail(self, code, message):
        self.send(code, {"message": message})

    def base(self):
        return f"http://{self.headers.get('Host', '127.0.0.1')}"

    def user(self):
        auth = self.headers.get("Authorization", "")
        with LOCK:
            return TOKENS.get(auth[len("Bearer "):]) if auth.startswith("Bearer ") else None

    def body(self):
        length = int(self.headers.get("Content-Length") or 0)
        try:
            return json.loads(self.rfile.read(length) or b"{}")
        except ValueError:
            return {}

    def app_json(self, app, detail):
        # Nobody owns a paid app here: the only way to own one is billing, which the stand-in lacks.
        out = {key: app[key] for key in LIST_FIELDS}
        out.update(iconUrl=f"{self.base()}/media/{app['icon']}", owned=False)
        if detail:
            out.update(description=app["description"], videoUrl=app["videoUrl"],
                       developer=app["developer"], moderationComment=None,
                       screenshots=[f"{self.base()}/media/{name}" for name in app["screenshots"]],
                       versions=[version_json(app, v) for v in app["versions"]])
        return out

    def auth_response(self, user):
        token = secrets.token_urlsafe(24)
        with LOCK:
            TOKENS[token] = user
        return {"accessToken": token, "user": {k: user[k] for k in ("id", "email", "name", "role")}}

    def route(self, method):
        url = urlparse(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        parts = [p for p in url.path.split("/") if p]
        if method == "GET" and len(parts) == 2 and parts[0] == "media":
            path = HERE / "media" / parts[1]
            if path.name == parts[1] and path.is_file():
                return self.send(200, path.read_bytes(), "image/png")
            return self.fail(404, "Файл не найден")
        if method == "GET" and len(parts) == 2 and parts[0] == "files":
            if parts[1] in FILES:
                return self.send(200, FILES[parts[1]], "application/vnd.android.package-archive")
            return self.fail(404, "Файл не найден")
        if method == "GET" and len(parts) == 2 and parts[0] == "pay":
            page = "<h1>Оплата недоступна</h1><p>Это стенд магазина: платёжной системы здесь нет.</p>"
            return self.send(200, page.encode(), "text/html; charset=utf-8")
        if parts[:1] != ["api"]:
            return self.fail(404, "Не найдено")
        parts = parts[1:]

        if method == "POST" and parts == ["auth", "login"]:
            data = self.body()
            user = USERS.get(str(data.get("email", "")).lower())
            if user is None or user["password"] != data.get("password"):
                return self.fail(401, "Неверный email или пароль")
            return self.send(200, self.auth_response(user))
        if method == "POST" and parts == ["auth", "register"]:
            data = self.body()
            email = str(data.get("email", "")).strip()
            if not email or not data.get("name") or not data.get("password"):
                return self.fail(400, "Укажите имя, email и пароль")
            with LOCK:
                if email.lower() in USERS:
                    return self.fail(409, "Пользователь с таким email уже зарегистрирован")
                user = {"id": f"u{len(USERS) + 1}", "email": email, "password": data["password"],
                        "name": data["name"], "role": "USER"}
                USERS[email.lower()] = user
            return self.send(200, self.auth_response(user))
        if method == "POST" and parts == ["licenses", "check"]:
            return self.fail(403, "Сервер лицензий недоступен на стенде: проверка отклонена")
        if method == "GET" and parts == ["apps"]:
            q = query.get("q", "").strip().lower()
            found = [a for a in DATA["apps"]
                     if not q or q in a["name"].lower() or q in a["shortDescription"].lower()]
            return self.send(200, [self.app_json(a, False) for a in found])

        if len(parts) < 2 or parts[0] != "apps" or parts[1] not in APPS:
            return self.fail(404, "Приложение не найдено")
        app = APPS[parts[1]]
        action = parts[2:]
        platform = query.get("platform", "ANDROID")
        if method == "GET" and action == []:
            return self.send(200, self.app_json(app, True))
        if method == "GET" and action == ["latest"]:
            version = latest_version(app, platform)
            if version is None:
                return self.fail(404, f"Нет версии для {platform}")
            return self.send(200, version_json(app, version))
        if method == "POST" and action in (["checkout"], ["download"]):
            if self.user() is None:
                return self.fail(401, "Войдите в аккаунт, чтобы установить приложение")
            paid = app["priceRub"] > 0
            if action == ["checkout"]:
                if not paid:
                    return self.send(200, {"alreadyOwned": True, "amountRub": 0, "appId": app["id"],
                                           "slug": app["slug"]})
                return self.send(200, {"alreadyOwned": False, "amountRub": app["priceRub"],
                                       "paymentUrl": f"{self.base()}/pay/{app['slug']}",
                                       "appId": app["id"], "slug": app["slug"],
                                       "message": "Перейдите к оплате"})
            if paid:
                return self.fail(402, "Приложение платное: сначала купите его")
            version = latest_version(app, platform)
            if version is None:
                return self.fail(404, f"Нет версии для {platform}")
            info, name = version_json(app, version), file_name(app, version)
            return self.send(200, {"url": f"{self.base()}/files/{name}",
                                   "fileName": name, "fileSize": info["fileSize"],
                                   "checksum": info["checksum"], "version": version["version"],
                                   "platform": platform, "appSlug": app["slug"], "appName": app["name"],
                                   "appId": app["id"], "versionId": version["id"]})
        return self.fail(404, "Не найдено")


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print(f"TorriNex store stand-in on http://127.0.0.1:{port}/api", flush=True)
    server.serve_forever()
