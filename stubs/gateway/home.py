# Home routes of the stand-in media gateway (server.py): GET /api/movies answers the movies of home.json in the gateway's
# --data-dir (read on each request; {"movies": [{id, title, poster_url, category, rating, duration, release_year, synopsis,
# cast[], stream_url, trailer_url, rated, director}]}); GET /api/cast/movies?name= and /api/cast/NAME/movies answer the
# movies whose cast names contain NAME (case-insensitive).
import json, os
from urllib.parse import unquote_plus

def movies(args):
    path = os.path.join(args.data_dir, "home.json")
    if os.path.exists(path):
        with open(path) as f:
            return json.load(f).get("movies", [])
    return []

def route(method, path, query, args):
    """(status, JSON object) for a home path, None for any other path."""
    if method != "GET":
        return None
    if path == "/api/movies":
        return 200, {"items": movies(args)}
    name = None
    if path == "/api/cast/movies":
        name = query.get("name", "")
    elif path.startswith("/api/cast/") and path.endswith("/movies"):
        name = unquote_plus(path[len("/api/cast/"):-len("/movies")])
    if name is None:
        return None
    if not name.strip():
        return 400, {"detail": "name is required"}
    hits = [m for m in movies(args) if any(name.strip().lower() in c.lower() for c in m.get("cast", []))]
    return 200, {"items": hits}
