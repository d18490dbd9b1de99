#!/usr/bin/env bash
# The databases behind the DB stand-in (kd.bos.db.*): installs PostgreSQL 15 and MariaDB when
# missing, starts them when they are not running (no systemd here: pg_ctlcluster / service),
# creates the database "dmo" and the user "dmo"/"dmo" on both (as stubs/host-data.json names them)
# and applies the plug-in's schema. Run as root; idempotent and quick when all is there.
set -euo pipefail
cd "$(dirname "$0")/.."

NAME=dmo
SCHEMA=src/main/resources/kd/bos/dmo/plugin/sql/T_DMO_JOB_INFO.sql
PG_VERSION=15

log() { echo "db.sh: $*"; }

wait_for() { # wait_for <what> <command...>: up to 60 s
    local what=$1; shift
    for _ in $(seq 1 60); do
        if "$@" >/dev/null 2>&1; then return 0; fi
        sleep 1
    done
    log "$what did not come up"; return 1
}

# --- install what is missing ---
missing=()
[ -x /usr/lib/postgresql/$PG_VERSION/bin/postgres ] || missing+=("postgresql-$PG_VERSION")
command -v mariadbd >/dev/null 2>&1 || [ -x /usr/sbin/mariadbd ] || missing+=(mariadb-server)
if [ ${#missing[@]} -gt 0 ]; then
    log "installing ${missing[*]}"
    export DEBIAN_FRONTEND=noninteractive
    apt-get update -qq
    apt-get install -y -qq --no-install-recommends "${missing[@]}" >/dev/null
fi

# --- PostgreSQL ---
pg_lsclusters -h | grep -q "^$PG_VERSION main " || pg_createcluster $PG_VERSION main >/dev/null
if ! pg_lsclusters -h | grep -q "^$PG_VERSION main .* online"; then
    log "starting PostgreSQL $PG_VERSION"
    pg_ctlcluster $PG_VERSION main start
fi
wait_for PostgreSQL runuser -u postgres -- psql -tAc "SELECT 1"

pg() { runuser -u postgres -- psql -v ON_ERROR_STOP=1 -tAc "$1"; }
[ "$(pg "SELECT 1 FROM pg_roles WHERE rolname = '$NAME'")" = 1 ] \
    || pg "CREATE ROLE $NAME LOGIN PASSWORD '$NAME'" >/dev/null
[ "$(pg "SELECT 1 FROM pg_database WHERE datname = '$NAME'")" = 1 ] \
    || runuser -u postgres -- createdb -O "$NAME" "$NAME"
PGPASSWORD=$NAME PGOPTIONS='-c client_min_messages=warning' \
    psql -h localhost -U "$NAME" -d "$NAME" -v ON_ERROR_STOP=1 -q -f "$SCHEMA"

# --- MariaDB ---
if ! mariadb-admin --silent ping >/dev/null 2>&1; then
    log "starting MariaDB"
    if [ -x /etc/init.d/mariadb ]; then
        service mariadb start >/dev/null
    else
        install -d -o mysql -g mysql /run/mysqld
        (setsid mysqld_safe >/dev/null 2>&1 &)
    fi
fi
wait_for MariaDB mariadb-admin --silent ping

mariadb <<SQL
CREATE DATABASE IF NOT EXISTS $NAME;
CREATE USER IF NOT EXISTS '$NAME'@'localhost' IDENTIFIED BY '$NAME';
CREATE USER IF NOT EXISTS '$NAME'@'127.0.0.1' IDENTIFIED BY '$NAME';
CREATE USER IF NOT EXISTS '$NAME'@'::1' IDENTIFIED BY '$NAME';
GRANT ALL PRIVILEGES ON $NAME.* TO '$NAME'@'localhost';
GRANT ALL PRIVILEGES ON $NAME.* TO '$NAME'@'127.0.0.1';
GRANT ALL PRIVILEGES ON $NAME.* TO '$NAME'@'::1';
SQL
MYSQL_PWD=$NAME mariadb -h 127.0.0.1 -P 3306 -u "$NAME" "$NAME" < "$SCHEMA"

log "PostgreSQL and MariaDB ready (database, user and password: $NAME)"
