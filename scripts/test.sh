#!/usr/bin/env bash
# Builds the library and runs all tests: starts the throwaway MariaDB (scripts/mariadb.sh), runs
# Maven with its URL, user and password, and runs under Xvfb where no DISPLAY is set.
set -eu
cd "$(dirname "$0")/.."
scripts/mariadb.sh start
trap 'scripts/mariadb.sh stop' EXIT
. target/mariadb/env
run=()
[ -n "${DISPLAY:-}" ] || run=(xvfb-run -a -s "-screen 0 1280x1024x24")
"${run[@]}" mvn -B "$@" verify -Ddb.url="$DB_URL" -Ddb.name="$DB_NAME" -Ddb.user="$DB_USER" -Ddb.password="$DB_PASSWORD"
