#!/usr/bin/env bash
# Stops what start.sh started, by pid: parse-server, then PostgreSQL; waits until both have ended.
cd "$(dirname "$0")/run" 2>/dev/null || exit 0
pids=()
[ -f server.pid ] && pids+=("$(cat server.pid)") && rm -f server.pid
[ -f pg/postmaster.pid ] && pids+=("$(head -1 pg/postmaster.pid)")
for p in "${pids[@]}"; do
  kill "$p" 2>/dev/null
  for i in $(seq 100); do kill -0 "$p" 2>/dev/null || break; sleep 0.1; done
done
exit 0
