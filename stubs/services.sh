#!/usr/bin/env bash
# Starts and stops the servers the statistics program talks to, all on 127.0.0.1, each process by its
# pid file: MariaDB (3306), Redis (6379) with Sentinel (26379, master "mymaster"), and the HBase +
# Phoenix stand-in (stubs/hbase: ZooKeeper 2181, znode /hbase-unsecure). Applies the shipped schema
# (src/main/resources/schema: MySQL, HBase tables, Phoenix tables) for the namespaces in $NAMESPACES.
#   stubs/services.sh start|stop
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
top=$(dirname "$here")
run=${ZW_SERVICES_DIR:-/tmp/zw-services}
redis_password=zwredis
# the shipped client and the clients of the tests
NAMESPACES=${NAMESPACES:-"ZWKJ TESTA TESTB"}

wait_for() { # seconds, description, command...
  local seconds=$1 what=$2; shift 2
  for _ in $(seq "$seconds"); do
    if "$@" > /dev/null 2>&1; then return 0; fi
    sleep 1
  done
  echo "$what did not start" >&2
  return 1
}

start() {
  mkdir -p "$run"
  # MariaDB
  if [ ! -d "$run/mysql" ]; then
    mariadb-install-db --no-defaults --user=root --datadir="$run/mysql" --auth-root-authentication-method=socket > "$run/mysql-install.log" 2>&1
  fi
  mariadbd --no-defaults --user=root --datadir="$run/mysql" --socket="$run/mysql.sock" --port=3306 \
    --bind-address=127.0.0.1 --skip-name-resolve --pid-file="$run/mysql.pid" > "$run/mysql.log" 2>&1 &
  wait_for 60 MariaDB mariadb-admin --socket="$run/mysql.sock" -uroot ping
  mariadb --socket="$run/mysql.sock" -uroot < "$top/src/main/resources/schema/mysql.sql"
  mariadb --socket="$run/mysql.sock" -uroot < "$top/src/main/resources/schema/mysql-sample.sql"

  # Redis and Sentinel
  redis-server --bind 127.0.0.1 --port 6379 --requirepass "$redis_password" --masterauth "$redis_password" \
    --daemonize yes --pidfile "$run/redis.pid" --dir "$run" --logfile "$run/redis.log" --save '' --appendonly no
  cat > "$run/sentinel.conf" <<CONF
bind 127.0.0.1
port 26379
daemonize yes
pidfile $run/sentinel.pid
logfile $run/sentinel.log
dir $run
sentinel monitor mymaster 127.0.0.1 6379 1
sentinel auth-pass mymaster $redis_password
CONF
  redis-sentinel "$run/sentinel.conf"
  wait_for 30 Redis redis-cli -h 127.0.0.1 -p 6379 -a "$redis_password" --no-auth-warning ping
  wait_for 30 Sentinel redis-cli -h 127.0.0.1 -p 26379 sentinel get-master-addr-by-name mymaster

  # HBase + Phoenix
  (cd "$here/hbase" && mvn -q -B package dependency:build-classpath -Dmdep.outputFile=target/cp.txt > "$run/hbase-build.log" 2>&1)
  java -Xmx512m -Dtest.build.data.basedirectory="$run/hbase" \
    -cp "$here/hbase/target/classes:$(cat "$here/hbase/target/cp.txt")" stubs.hbase.HBaseLauncher \
    "$top/src/main/resources/schema/hbase-tables.txt" "$top/src/main/resources/schema/phoenix.sql" $NAMESPACES \
    > "$run/hbase.log" 2>&1 &
  echo $! > "$run/hbase.pid"
  for _ in $(seq 240); do
    if grep -q "HBASE READY" "$run/hbase.log"; then echo "services started"; return 0; fi
    if ! kill -0 "$(cat "$run/hbase.pid")" 2> /dev/null; then break; fi
    sleep 1
  done
  tail -50 "$run/hbase.log" >&2
  echo "HBase did not start" >&2
  return 1
}

stop() {
  for name in hbase sentinel redis mysql; do
    if [ -f "$run/$name.pid" ]; then
      pid=$(cat "$run/$name.pid")
      kill "$pid" 2> /dev/null || true
      for _ in $(seq 60); do kill -0 "$pid" 2> /dev/null || break; sleep 1; done
      kill -9 "$pid" 2> /dev/null || true
      rm -f "$run/$name.pid"
    fi
  done
  rm -rf "$run/hbase"
  echo "services stopped"
}

case "${1:-}" in
  start) start ;;
  stop) stop ;;
  *) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
