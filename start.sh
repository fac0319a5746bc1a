#!/usr/bin/env bash
# Starts the app as its host would, under Robolectric, against the stand-in server: ./start.sh [phone|tablet]
# Prints each activity the app shows and writes its screenshot to target/screens/.
set -e
cd "$(dirname "$0")"
screen=${1:-phone}
stubs/server/run.sh start
trap 'stubs/server/run.sh stop' EXIT
mvn -B test -Dtest="Launcher#$screen" -Dsurefire.failIfNoSpecifiedTests=false
