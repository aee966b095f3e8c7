#!/usr/bin/env bash
# The README's test command: starts the local backend unless it is up, builds and runs the tests
# (mvn verify), then stops what it started.
set -uo pipefail
cd "$(dirname "$0")/.."
started=
if ! curl -sf http://localhost:1337/parse/health >/dev/null; then
  stubs/parse-server/start.sh || exit 1
  started=1
fi
mvn -B verify
rc=$?
[ -n "$started" ] && stubs/parse-server/stop.sh
exit $rc
