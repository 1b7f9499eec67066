#!/bin/sh
# Starts the app in Robolectric with a console (README, "Start the app"): builds it (tests skipped, unless
# NO_BUILD is set), then runs the host com.ht.adsdk.ConsoleHost from the tests' code. The argument, if any,
# names the activity to start instead of the launcher (e.g. HTTestActivity).
set -e
cd "$(dirname "$0")"
[ -n "$NO_BUILD" ] || mvn -B -q -DskipTests package >&2
T=app/target
exec java -Drobolectric.usePreinstrumentedJars=false \
  -cp "$T/test-classes:$T/classes:$(cat $T/test-classpath.txt):$T/monitor/classes.jar" com.ht.adsdk.ConsoleHost "$@"
