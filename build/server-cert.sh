#!/usr/bin/env bash
# Makes the certificate of the stand-in server in stubs/server (run by Maven in generate-test-resources):
# target/server/server.p12 holds its key for localhost, target/server/trust.p12 the certificate that the
# test JVM trusts, server.pem the same for other clients. Kept when it already exists.
set -euo pipefail
d=target/server
[ -f "$d/trust.p12" ] && exit 0
mkdir -p "$d"
rm -f "$d/server.p12"
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext san=dns:localhost,ip:127.0.0.1 -storetype PKCS12 -keystore "$d/server.p12" -storepass parking
keytool -exportcert -rfc -alias server -keystore "$d/server.p12" -storepass parking -file "$d/server.pem"
keytool -importcert -noprompt -alias server -file "$d/server.pem" -storetype PKCS12 \
    -keystore "$d/trust.p12" -storepass parking
