#!/bin/bash
# Starts Debian's prosody for the app's tests with stubs/prosody/prosody.cfg.lua (domain
# "localhost", c2s on 127.0.0.1:5222, MUC services bolaawgroup.localhost and bolaawcenter.localhost),
# waits until port 5222 accepts, then registers the accounts of the server stand-in's users
# (the "user" lines of stubs/data/server-data.tsv: username=..., password=...).
# Idempotent: when prosody already runs it only registers (re-registering sets the same password).
# Stop it with: kill "$(cat /tmp/elbelor-prosody/prosody.pid)"
set -u

HERE="$(cd "$(dirname "$0")" && pwd)"
CFG="$HERE/prosody.cfg.lua"
DATA="$HERE/../data/server-data.tsv"
RUN_DIR=/tmp/elbelor-prosody
PIDFILE="$RUN_DIR/prosody.pid"
PORT=5222
WAIT_SECONDS=30

command -v prosody >/dev/null 2>&1 || { echo "prosody is not installed (apt-get install -y prosody)" >&2; exit 1; }

mkdir -p "$RUN_DIR/data" "$RUN_DIR/certs"

port_open() {
    (exec 3<>/dev/tcp/127.0.0.1/$PORT) 2>/dev/null
}

running() {
    [ -s "$PIDFILE" ] && kill -0 "$(cat "$PIDFILE")" 2>/dev/null
}

if running && port_open; then
    echo "prosody already running (pid $(cat "$PIDFILE"))"
else
    if port_open; then
        echo "port $PORT is taken by another process; not starting prosody" >&2
        exit 1
    fi
    nohup prosody -F --config "$CFG" >>"$RUN_DIR/console.log" 2>&1 &
    started=$!
    for ((i = 0; i < WAIT_SECONDS * 5; i++)); do
        port_open && break
        if ! kill -0 "$started" 2>/dev/null; then
            echo "prosody exited at start; see $RUN_DIR/prosody.log and $RUN_DIR/console.log" >&2
            exit 1
        fi
        sleep 0.2
    done
    if ! port_open; then
        echo "prosody did not open port $PORT within ${WAIT_SECONDS}s; see $RUN_DIR/prosody.log" >&2
        exit 1
    fi
    # mod_posix writes the pidfile; fall back to the started pid
    [ -s "$PIDFILE" ] || echo "$started" >"$PIDFILE"
    echo "prosody started (pid $(cat "$PIDFILE")) on 127.0.0.1:$PORT"
fi

# accounts of the server stand-in's users
status=0
while IFS=$'\t' read -r kind rest; do
    [ "$kind" = "user" ] || continue
    username=""; password=""
    IFS=$'\t' read -ra fields <<<"$rest"
    for f in "${fields[@]}"; do
        case "$f" in
            username=*) username="${f#username=}" ;;
            password=*) password="${f#password=}" ;;
        esac
    done
    [ -n "$username" ] || continue
    if prosodyctl --config "$CFG" register "$username" localhost "$password" >/dev/null 2>>"$RUN_DIR/console.log"; then
        echo "registered $username@localhost"
    else
        echo "could not register $username@localhost" >&2
        status=1
    fi
done <"$DATA"
exit $status
