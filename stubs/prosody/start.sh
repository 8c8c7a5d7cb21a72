#!/bin/bash
# Starts Debian's prosody for the app's tests with stubs/prosody/prosody.cfg.lua (domain
# "localhost", c2s on 127.0.0.1:5222, MUC services bolaawgroup.localhost and bolaawcenter.localhost),
# waits until port 5222 accepts, then registers the accounts of the server stand-in's users
# (the "user" lines of stubs/data/server-data.tsv: username=..., password=...) and the push account
# (PUSH_USER below) through which the server stand-in sends its push IQs (stubs/server/.../Push.java).
# Idempotent: when prosody already runs it only registers (re-registering sets the same password);
# a prosody started before its config or module last changed is restarted. Runs one at a time.
# Stop it with: kill "$(cat /tmp/elbelor-prosody/prosody.pid)"
set -u

HERE="$(cd "$(dirname "$0")" && pwd)"
CFG="$HERE/prosody.cfg.lua"
DATA="$HERE/../data/server-data.tsv"
RUN_DIR=/tmp/elbelor-prosody
PIDFILE="$RUN_DIR/prosody.pid"
PORT=5222
WAIT_SECONDS=30
# keep in step with Push.java
PUSH_USER=elbelor-push
PUSH_PASSWORD=push-stand-in

command -v prosody >/dev/null 2>&1 || { echo "prosody is not installed (apt-get install -y prosody)" >&2; exit 1; }

mkdir -p "$RUN_DIR/data" "$RUN_DIR/certs"

# one start at a time (parallel test runs share this prosody)
exec 9>"$RUN_DIR/start.lock"
flock -w "$WAIT_SECONDS" 9 || { echo "another start.sh holds $RUN_DIR/start.lock" >&2; exit 1; }

port_open() {
    (exec 3<>/dev/tcp/127.0.0.1/$PORT) 2>/dev/null
}

running() {
    [ -s "$PIDFILE" ] && kill -0 "$(cat "$PIDFILE")" 2>/dev/null
}

# restart a prosody that started before its config or module changed
if running && { [ "$CFG" -nt "$PIDFILE" ] || [ "$HERE/mod_elbelor_archive.lua" -nt "$PIDFILE" ]; }; then
    old=$(cat "$PIDFILE")
    echo "config changed since prosody (pid $old) started: restarting it"
    kill "$old"
    for ((i = 0; i < WAIT_SECONDS * 5; i++)); do
        kill -0 "$old" 2>/dev/null || port_open || break
        sleep 0.2
    done
    rm -f "$PIDFILE"
fi

if running && port_open; then
    echo "prosody already running (pid $(cat "$PIDFILE"))"
else
    if port_open; then
        echo "port $PORT is taken by another process; not starting prosody" >&2
        exit 1
    fi
    # (without the lock's descriptor: prosody outlives this script)
    nohup prosody -F --config "$CFG" </dev/null >>"$RUN_DIR/console.log" 2>&1 9>&- &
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
if prosodyctl --config "$CFG" register "$PUSH_USER" localhost "$PUSH_PASSWORD" >/dev/null 2>>"$RUN_DIR/console.log"; then
    echo "registered $PUSH_USER@localhost (push account)"
else
    echo "could not register $PUSH_USER@localhost" >&2
    status=1
fi
exit $status
