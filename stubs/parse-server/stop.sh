#!/usr/bin/env bash
# Stops what start.sh started, by pid: parse-server, then PostgreSQL.
cd "$(dirname "$0")/run" 2>/dev/null || exit 0
[ -f server.pid ] && kill "$(cat server.pid)" 2>/dev/null; rm -f server.pid
[ -f pg/postmaster.pid ] && kill "$(head -1 pg/postmaster.pid)" 2>/dev/null
exit 0
