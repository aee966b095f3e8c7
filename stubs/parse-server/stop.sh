#!/usr/bin/env bash
# Stops what start.sh started, by pid: parse-server, then PostgreSQL; waits until both have ended.
cd "$(dirname "$0")" || exit 0
PGDIR=/tmp/xerox-pg-$(printf %s "$PWD" | md5sum | cut -c1-8)
pids=()
[ -f run/server.pid ] && pids+=("$(cat run/server.pid)") && rm -f run/server.pid
[ -f "$PGDIR/postmaster.pid" ] && pids+=("$(head -1 "$PGDIR/postmaster.pid")")
for p in "${pids[@]}"; do
  kill "$p" 2>/dev/null
  for i in $(seq 100); do kill -0 "$p" 2>/dev/null || break; sleep 0.1; done
done
exit 0
