#!/usr/bin/env bash
# The project's private MariaDB: its own datadir (target/mariadb), socket and port (33306),
# lower_case_table_names=1 (the DAO SQL mixes upper and lower case table names and aliases).
#   scripts/db.sh start   installs Debian's mariadb-server if absent, starts the server if it is not
#                         running, then (re)creates database secdb and user sec/sec and loads
#                         schema.sql and seed.sql
#   scripts/db.sh stop    stops the server
# The machine's own MariaDB (port 3306) is not used.
set -euo pipefail
cd "$(dirname "$0")/.."
ROOT=$(pwd)
BASE="$ROOT/target/mariadb"
DATA="$BASE/data"
SOCK="$BASE/mysqld.sock"
PORT=33306
SQL="$ROOT/src/main/resources/com/ellavel/sec/db"
OPTS=(--no-defaults --datadir="$DATA" --socket="$SOCK" --port=$PORT --bind-address=127.0.0.1
      --pid-file="$BASE/mysqld.pid" --lower_case_table_names=1 --user=root)
# Over TCP, so that a server started from another checkout of the project is found too.
client() { mariadb --no-defaults --protocol=TCP --host=127.0.0.1 --port=$PORT -uroot "$@"; }

start() {
	if [ ! -x /usr/sbin/mariadbd ]; then
		apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
	fi
	mkdir -p "$BASE"
	if [ ! -d "$DATA/mysql" ]; then
		mariadb-install-db --no-defaults --datadir="$DATA" --user=root --lower_case_table_names=1 \
			--auth-root-authentication-method=normal --skip-test-db >"$BASE/install.log" 2>&1
	fi
	if ! client -e 'SELECT 1' >/dev/null 2>&1; then
		nohup /usr/sbin/mariadbd "${OPTS[@]}" --log-error="$BASE/mysqld.err" >/dev/null 2>&1 &
		for _ in $(seq 60); do
			client -e 'SELECT 1' >/dev/null 2>&1 && break
			sleep 1
		done
		client -e 'SELECT 1' >/dev/null || { echo "MariaDB did not start, see $BASE/mysqld.err" >&2; exit 1; }
	fi
	client <<-SQL
		DROP DATABASE IF EXISTS secdb;
		CREATE DATABASE secdb CHARACTER SET utf8mb4;
		CREATE USER IF NOT EXISTS 'sec'@'localhost' IDENTIFIED BY 'sec';
		CREATE USER IF NOT EXISTS 'sec'@'127.0.0.1' IDENTIFIED BY 'sec';
		GRANT ALL ON secdb.* TO 'sec'@'localhost';
		GRANT ALL ON secdb.* TO 'sec'@'127.0.0.1';
	SQL
	client secdb <"$SQL/schema.sql"
	client secdb <"$SQL/seed.sql"
	echo "MariaDB on 127.0.0.1:$PORT, database secdb loaded"
}

stop() {
	if [ -f "$BASE/mysqld.pid" ]; then
		kill "$(cat "$BASE/mysqld.pid")" && echo "MariaDB stopping"
	fi
}

case "${1:-}" in
	start) start ;;
	stop) stop ;;
	*) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
