#!/usr/bin/env bash
# 构建并测试整个项目。先启动测试所需而本机尚未运行的服务：Solr服务器(stubs/solr)、MongoDB替身(stubs/mongodb)、
# 127.0.0.1:6379与6380上的redis-server；ActiveMQ broker、Jetty与ICE服务器由测试自己启动。结束时关闭本脚本启动的服务。
set -euo pipefail
cd "$(dirname "$0")"
started=()
redis_started=()
cleanup() {
	for pid in "${started[@]}"; do kill -- "-$pid" 2>/dev/null || true; done
	for port in "${redis_started[@]}"; do redis-cli -p "$port" shutdown nosave >/dev/null 2>&1 || true; done
}
trap cleanup EXIT

# 等待命令成功，最多约3分钟
wait_for() {
	for _ in $(seq 180); do "$@" >/dev/null 2>&1 && return 0; sleep 1; done
	echo "等待超时：$*" >&2
	return 1
}
solr_up() { curl -sf "http://127.0.0.1:8983/solr/demo/select?q=*:*"; }
mongo_up() { (exec 3<>/dev/tcp/127.0.0.1/27017); }

for port in 6379 6380; do
	if ! redis-cli -p "$port" ping >/dev/null 2>&1; then
		redis-server --port "$port" --bind 127.0.0.1 --save '' --appendonly no --daemonize yes >/dev/null
		redis_started+=("$port")
	fi
done
if ! solr_up >/dev/null 2>&1; then
	setsid mvn -B -q -f stubs/solr/pom.xml exec:exec > stubs/solr/target.log 2>&1 &
	started+=("$!")
fi
if ! mongo_up 2>/dev/null; then
	setsid mvn -B -q -f stubs/mongodb/pom.xml compile exec:exec > stubs/mongodb/target.log 2>&1 &
	started+=("$!")
fi
wait_for solr_up
wait_for mongo_up
mvn -B test
