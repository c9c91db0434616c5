#!/usr/bin/env bash
# Starts or stops a throwaway MariaDB server for tests and the example: its own data dir under
# target/mariadb, bound to 127.0.0.1 on DB_PORT (default: a free port), with database "stf" and
# user "stf" (password "stf"). "start" writes target/mariadb/env with DB_URL, DB_USER, DB_PASSWORD.
set -eu
cd "$(dirname "$0")/.."
dir=$PWD/target/mariadb
case "${1:-}" in
start)
  mkdir -p "$dir"
  port=${DB_PORT:-$(python3 -c 'import socket; s=socket.socket(); s.bind(("127.0.0.1",0)); print(s.getsockname()[1])')}
  if [ ! -d "$dir/data/mysql" ]; then
    mariadb-install-db --no-defaults --user="$(id -un)" --datadir="$dir/data" --auth-root-authentication-method=normal >"$dir/install.log" 2>&1
  fi
  mariadbd --no-defaults --user="$(id -un)" --datadir="$dir/data" --socket="$dir/sock" --pid-file="$dir/pid" \
    --bind-address=127.0.0.1 --port="$port" --skip-name-resolve --log-error="$dir/error.log" &
  for _ in $(seq 1 120); do
    mariadb --no-defaults --socket="$dir/sock" -uroot -e 'SELECT 1' >/dev/null 2>&1 && break
    sleep 0.5
  done
  mariadb --no-defaults --socket="$dir/sock" -uroot -e "CREATE DATABASE IF NOT EXISTS stf;
    CREATE USER IF NOT EXISTS 'stf'@'127.0.0.1' IDENTIFIED BY 'stf'; GRANT ALL ON *.* TO 'stf'@'127.0.0.1';"
  printf 'DB_URL=jdbc:mysql://127.0.0.1:%s/\nDB_NAME=stf\nDB_USER=stf\nDB_PASSWORD=stf\n' "$port" >"$dir/env"
  echo "MariaDB on 127.0.0.1:$port, database stf, user stf, password stf"
  ;;
stop)
  [ -f "$dir/pid" ] && kill "$(cat "$dir/pid")" 2>/dev/null || true
  for _ in $(seq 1 60); do [ -f "$dir/pid" ] || break; sleep 0.5; done
  ;;
*) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
