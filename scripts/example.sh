#!/usr/bin/env bash
# Starts the local MariaDB on 127.0.0.1:3307 (scripts/mariadb.sh), builds the library and runs
# example/Demo.java on the table named as the argument. INI files go to target/ini/example.
set -eu
cd "$(dirname "$0")/.."
DB_PORT=${DB_PORT:-3307} scripts/mariadb.sh start
trap 'scripts/mariadb.sh stop' EXIT
mvn -q -B -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
export APPDATA=$PWD/target/ini/example/user ALLUSERSPROFILE=$PWD/target/ini/example/system
java -cp "target/classes:$(cat target/classpath.txt)" example/Demo.java "$@"
