#!/usr/bin/env bash
# Test setting for the quotation server stand-in (stubs/): a key pair made here for the HTTPS
# server on 127.0.0.1, a trust store holding its certificate, and a hosts file that points the
# app's quotation hosts at this machine. Nothing of it is committed.
set -euo pipefail
dir=$1/stub
pass=$2
mkdir -p "$dir"
printf '127.0.0.1 quotes.example api.quotes.example localhost\n' > "$dir/hosts"
[ -f "$dir/truststore.p12" ] && exit 0
rm -f "$dir"/*.p12 "$dir/server.crt"
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=quotes.example \
  -ext san=dns:quotes.example,dns:api.quotes.example,dns:localhost,ip:127.0.0.1 \
  -storetype PKCS12 -keystore "$dir/server.p12" -storepass "$pass" -keypass "$pass" >/dev/null 2>&1
keytool -exportcert -alias stub -keystore "$dir/server.p12" -storepass "$pass" -file "$dir/server.crt" >/dev/null 2>&1
keytool -importcert -noprompt -alias stub -file "$dir/server.crt" -storetype PKCS12 \
  -keystore "$dir/truststore.p12" -storepass "$pass" >/dev/null 2>&1
