#!/usr/bin/env bash
# Stand-in for the Cosmic mservice start: sets the mservice system properties (all paths under
# target/), loads the plug-in jar from target/mservice/lib/bos/ and runs kd.bos.host.Host, which
# starts DmoStartService and answers "<plug-in class> <JSON params>" lines read from stdin.
# Build first: mvn -q package -DskipTests (or the README's build command).
set -e
root=$(cd "$(dirname "$0")/.." && pwd)
t="$root/target"
[ -f "$t/mservice/lib/bos/bos-dmo-plugin.jar" ] || { echo "build first: mvn package" >&2; exit 1; }
export JAVA_HOME="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v java)")")")}"
mkdir -p "$t/mservice/lib/cus"
exec "$JAVA_HOME/bin/java" \
  -DappName=dmo -DclusterName=local -DconfigUrl="${DMO_ZK:-127.0.0.1:2181}" \
  -Dplugin.deploy.dir="$t/plugins" -Dplugin.datax.home="$t/datax" -Dplugin.datax.data="$t/data" \
  -Ddatax.plugin.dir="$t/mservice/lib/cus" -Dkd.host.data="${KD_HOST_DATA:-$root/stubs/host-data.json}" \
  -Dkd.context.accountId=1 -Dkd.context.tenantId=dmo -Dkd.context.userId="${KD_USER_ID:-100}" \
  -Dkd.context.userOpenId=u100 -Dkd.context.orgId=1 -Dkd.context.userName=admin -Dkd.context.globalSessionId=local \
  -Ddmo.lock.factory=jvm -Dorg.slf4j.simpleLogger.logFile=System.err $HOST_OPTS \
  -cp "$t/mservice/lib/bos/*:$t/mservice/lib/trd/*" kd.bos.host.Host
