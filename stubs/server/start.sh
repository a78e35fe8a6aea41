#!/bin/sh
# Starts the stand-in server (stubs/server) in the background, once: a second call while it runs
# does nothing; "start.sh restart" stops the running one first. It builds the server with javac
# and makes, with keytool, its certificate for every host in stubs/hosts and the trust store
# that the tests and runs are given (-Djavax.net.ssl.trustStore=target/stub-server/truststore.jks).
# STUB_HOSTS names another hosts file (default stubs/hosts); the server listens on its address.
set -e
cd "$(dirname "$0")/../.."
OUT=target/stub-server
HOSTS=${STUB_HOSTS:-stubs/hosts}
if [ "$1" = restart ] && [ -f $OUT/pid ]; then
  kill "$(cat $OUT/pid)" 2>/dev/null || true
  while kill -0 "$(cat $OUT/pid)" 2>/dev/null; do
    sleep 0.2
  done
fi
if [ -f $OUT/pid ] && kill -0 "$(cat $OUT/pid)" 2>/dev/null; then
  exit 0
fi
rm -rf $OUT/classes
mkdir -p $OUT/classes
javac -d $OUT/classes $(find stubs/server/src -name '*.java')
if [ ! -f $OUT/truststore.jks ]; then
  san=$(awk '{for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i}' "$HOSTS")
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub.example \
    -ext "SAN=$san" -keystore $OUT/server.jks -storepass changeit -keypass changeit -noprompt
  keytool -exportcert -alias stub -keystore $OUT/server.jks -storepass changeit -file $OUT/server.cer
  keytool -importcert -alias stub -file $OUT/server.cer -keystore $OUT/truststore.jks \
    -storepass changeit -noprompt
fi
rm -f $OUT/server.log
nohup java -cp $OUT/classes stubserver.StubServer stubs/server/data $OUT/server.jks "$HOSTS" > $OUT/server.log 2>&1 &
echo $! > $OUT/pid
for i in $(seq 1 50); do
  if grep -q listening $OUT/server.log 2>/dev/null; then
    exit 0
  fi
  sleep 0.2
done
cat $OUT/server.log
exit 1
