#!/usr/bin/env bash
# Starts the stand-in server, then runs the app in Robolectric as its host
# (src/test/java/com/mobile/pro/prokf/start/AppStart.java), with the user's commands on standard
# input (README "Start"). Screens go to target/screens/. A server this started stops when this ends.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B -DskipTests test-compile
mvn -q -B dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/cp.txt
rm -rf target/screens
server=$(stubs/server/run.sh)
echo "$server"
case "$server" in *"already running"*) ;; *) trap 'stubs/server/run.sh stop' EXIT ;; esac
java -Drobolectric.usePreinstrumentedJars=false --add-opens=java.base/java.io=ALL-UNNAMED -Dprokf.host="http://127.0.0.1:${PROKF_HTTP_PORT:-18080}" \
  -cp "target/test-classes:target/classes:$(cat target/cp.txt)" com.mobile.pro.prokf.start.AppStart
