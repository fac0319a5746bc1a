#!/bin/sh
# Stand-in for the e-paper backend and the AR/stats hosts (test use only): builds and starts/stops
# StubServer. Usage: stubs/server/run.sh start|stop   (127.0.0.1:18080 and 127.0.0.1:80; port 80 needs root)
set -e
here=$(cd "$(dirname "$0")" && pwd)
root=$(cd "$here/../.." && pwd)
classes=$root/target/stub-server
pidfile=$root/target/stub-server.pid
log=$root/target/stub-server.log
case "$1" in
start)
	if [ -f "$pidfile" ] && kill -0 "$(cat "$pidfile")" 2>/dev/null; then
		echo "stub server already running (pid $(cat "$pidfile"))"; exit 0
	fi
	mkdir -p "$classes"
	javac -nowarn -d "$classes" "$here"/*.java
	java -Djava.awt.headless=true -cp "$classes" StubServer "$root/stubs/data" 18080 80 > "$log" 2>&1 &
	echo $! > "$pidfile"
	i=0
	until curl -s -o /dev/null http://127.0.0.1:18080/; do
		i=$((i + 1))
		if [ $i -gt 100 ] || ! kill -0 "$(cat "$pidfile")" 2>/dev/null; then
			echo "stub server did not start, see $log"; cat "$log"; exit 1
		fi
		sleep 0.2
	done
	echo "stub server started (pid $(cat "$pidfile"), log $log)"
	;;
stop)
	if [ -f "$pidfile" ]; then
		pid=$(cat "$pidfile")
		kill "$pid" 2>/dev/null || true
		i=0
		while kill -0 "$pid" 2>/dev/null && [ $i -lt 50 ]; do sleep 0.1; i=$((i + 1)); done
		rm -f "$pidfile"
		echo "stub server stopped"
	fi
	;;
*)
	echo "usage: $0 start|stop"; exit 2
	;;
esac
