#!/usr/bin/env bash
# Starts the local backend, a stand-in for the app's hosted Parse (see README): PostgreSQL 15 on
# 127.0.0.1:54329 (data in /tmp/xerox-pg-*) and parse-server (server.js) on localhost:1337. Stop it with stop.sh.
set -euo pipefail
cd "$(dirname "$0")"
PG=/usr/lib/postgresql/15/bin
PGDIR=/tmp/xerox-pg-$(printf %s "$PWD" | md5sum | cut -c1-8) # the postgres user may not reach this folder
[ -d node_modules ] || npm ci --no-audit --no-fund --loglevel=error
mkdir -p run "$PGDIR" && chown postgres "$PGDIR" && chmod 700 "$PGDIR"
[ -f "$PGDIR/PG_VERSION" ] || runuser -u postgres -- $PG/initdb -D "$PGDIR" -A trust -U postgres >/dev/null
if ! runuser -u postgres -- $PG/pg_ctl -D "$PGDIR" status >/dev/null; then
  runuser -u postgres -- $PG/pg_ctl -D "$PGDIR" -l "$PGDIR/pg.log" -w \
    -o "-p 54329 -k /tmp -c listen_addresses=127.0.0.1" start >/dev/null
fi
runuser -u postgres -- $PG/psql -h 127.0.0.1 -p 54329 -tAc "SELECT 1 FROM pg_database WHERE datname='xerox'" | grep -q 1 \
  || runuser -u postgres -- $PG/createdb -h 127.0.0.1 -p 54329 xerox
if (exec 3<>/dev/tcp/127.0.0.1/1337) 2>/dev/null; then echo "port 1337 is taken" >&2; exit 1; fi
cd run
nohup node ../server.js > server.log 2>&1 &
echo $! > server.pid
for i in $(seq 60); do
  curl -sf http://localhost:1337/parse/health >/dev/null && { echo "parse-server is up on http://localhost:1337/parse"; exit 0; }
  sleep 1
done
echo "parse-server did not start: see stubs/parse-server/run/server.log" >&2; exit 1
