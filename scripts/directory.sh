#!/usr/bin/env bash
# Starts (in the background) or stops the directory that stands in for Oracle Internet Directory:
# UnboundID's in-memory server on 127.0.0.1:33389, seeded from stubs/directory/seed.ldif.
#   scripts/directory.sh start | stop
set -euo pipefail
cd "$(dirname "$0")/.."
PID=target/directory.pid
case "${1:-}" in
start)
    mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/directory.classpath
    nohup java -cp "target/classes:$(cat target/directory.classpath)" directory.DirectoryServer \
        > target/directory.log 2>&1 &
    echo $! > "$PID"
    for _ in $(seq 50); do
        grep -q listening target/directory.log && { cat target/directory.log; exit 0; }
        kill -0 "$(cat "$PID")" 2>/dev/null || break
        sleep 0.2
    done
    cat target/directory.log; exit 1 ;;
stop)
    if [ -f "$PID" ]; then kill "$(cat "$PID")"; rm -f "$PID"; fi ;;
*)
    echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
