#!/usr/bin/env bash
# Stand-in for the app's servers: builds (when needed) and starts stub.server.Main in the
# background on 127.0.0.1, waits until its ports accept connections and writes its PID to
# $T/server.pid. "run.sh stop" stops it. Settings: PROKF_HTTP_PORT (18080), PROKF_RTMP_PORT
# (11935), PROKF_VALID_DAYS (30), PROKF_APK_VERSION (1.0), PROKF_SERVER_DIR (its build folder, target),
# PROKF_TEST_HOOKS (set by .ci/run: loads the test code in src/test).
set -euo pipefail
cd "$(dirname "$0")"
T="${PROKF_SERVER_DIR:-$(pwd)/target}"
PIDFILE="$T/server.pid"
HTTP_PORT="${PROKF_HTTP_PORT:-18080}"
RTMP_PORT="${PROKF_RTMP_PORT:-11935}"

running() { [ -f "$PIDFILE" ] && kill -0 "$(cat "$PIDFILE")" 2>/dev/null; }

if [ "${1:-}" = stop ]; then
  if running; then
    pid="$(cat "$PIDFILE")"
    kill "$pid"
    for _ in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.2; done
  fi
  rm -f "$PIDFILE"
  exit 0
fi

if running; then
  echo "stub server already running (pid $(cat "$PIDFILE"))"
  exit 0
fi

if [ ! -f "$T/built" ] || [ -n "$(find pom.xml src -newer "$T/built" | head -1)" ]; then
  mvn -q -o -f pom.xml -Dserver.build.dir="$T" package >/dev/null 2>&1 || mvn -q -f pom.xml -Dserver.build.dir="$T" package
  touch "$T/built"
fi

cp="$T/classes:$T/lib/*"
# a test run (PROKF_TEST_HOOKS=1) also loads the tests' part: the payment service's paid notice, time passing, the captcha as read
if [ -n "${PROKF_TEST_HOOKS:-}" ]; then cp="$cp:$T/test-classes"; fi
nohup java -Djava.awt.headless=true -cp "$cp" stub.server.Main \
  </dev/null >$T/server.log 2>&1 &
echo $! >"$PIDFILE"

ports="$HTTP_PORT"
if [ -d $T/classes/stub/server/rtmp ]; then ports="$ports $RTMP_PORT"; fi
for port in $ports; do
  for i in $(seq 120); do
    if ! running; then echo "stub server exited:"; cat $T/server.log; rm -f "$PIDFILE"; exit 1; fi
    if (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; then break; fi
    if [ "$i" = 120 ]; then echo "stub server: port $port not open"; cat $T/server.log; exit 1; fi
    sleep 0.5
  done
done
echo "stub server running (pid $(cat "$PIDFILE")): http://127.0.0.1:$HTTP_PORT, rtmp port $RTMP_PORT; log $T/server.log"
