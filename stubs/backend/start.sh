#!/usr/bin/env bash
# Starts the app's backend on this machine (stubs/backend): a PostgreSQL cluster of its own on
# 127.0.0.1:5433 (created on first use, run as the postgres user), then parse-server with the cloud
# code on 127.0.0.1:1337. Returns once the server answers; logs go to stubs/backend/data/*.log.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
data="$here/data"
pgdata=${PGDATA_DIR:-/tmp/tellefen-pg}
pgbin=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1)
mkdir -p "$data"

if ! curl -sf http://127.0.0.1:1337/parse/health > /dev/null; then
    if [ ! -f "$pgdata/PG_VERSION" ]; then
        mkdir -p "$pgdata" && chown postgres "$pgdata"
        runuser -u postgres -- "$pgbin/initdb" -D "$pgdata" -U postgres --auth=trust > "$data/initdb.log"
    fi
    if ! runuser -u postgres -- "$pgbin/pg_ctl" -D "$pgdata" status > /dev/null; then
        runuser -u postgres -- "$pgbin/pg_ctl" -D "$pgdata" -w -l /tmp/tellefen-pg.log \
            -o "-p 5433 -k /tmp -c listen_addresses=127.0.0.1" start > /dev/null
    fi
    if ! "$pgbin/psql" -h 127.0.0.1 -p 5433 -U postgres -tAc "SELECT 1 FROM pg_database WHERE datname='tellefen'" | grep -q 1; then
        "$pgbin/createdb" -h 127.0.0.1 -p 5433 -U postgres tellefen
    fi
    [ -d "$here/node_modules" ] || (cd "$here" && npm ci --no-audit --no-fund > "$data/npm.log" 2>&1)
    (cd "$here" && nohup node server.js > "$data/server.log" 2>&1 &)
    for _ in $(seq 1 60); do
        grep -q "backend listening" "$data/server.log" && break
        sleep 1
    done
fi
curl -sf http://127.0.0.1:1337/parse/health > /dev/null || { cat "$data/server.log" >&2; exit 1; }
echo "backend up at http://127.0.0.1:1337/parse"
