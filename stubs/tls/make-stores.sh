#!/bin/sh
# Makes the key and trust stores for TLS between the app and the middleware stand-in, with keytool and
# BouncyCastle (bcprov-jdk18on from Maven Central) for the BKS stores that SSLSocketInit reads:
#   src/main/res/drawable/kclient.bks  the app's key          (BKS, password of AppConfig.xml: rjclient)
#   src/main/res/drawable/tclient.bks  the stand-in's certificate, trusted by the app (BKS, rjclient)
#   stubs/tls/kserver.p12              the stand-in's key      (PKCS12, so that plain Java reads it: rjserver)
#   stubs/tls/tserver.p12              the app's certificate, trusted by the stand-in (PKCS12, rjserver)
set -e
cd "$(dirname "$0")/../.."
BC=/tmp/bc/bcprov-jdk18on-1.86.jar
[ -f $BC ] || (cd /tmp && mvn -q org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy \
	-Dartifact=org.bouncycastle:bcprov-jdk18on:1.86 -DoutputDirectory=/tmp/bc)
BKS="-storetype BKS -providerclass org.bouncycastle.jce.provider.BouncyCastleProvider -providerpath $BC"
D=src/main/res/drawable; T=$(mktemp -d)
rm -f $D/kclient.bks $D/tclient.bks stubs/tls/kserver.p12 stubs/tls/tserver.p12
gen() { keytool -genkeypair -alias $1 -dname CN=$1 -keyalg RSA -keysize 2048 -validity 36500 -keystore $2 -storepass $3 -keypass $3 $4; }
gen server stubs/tls/kserver.p12 rjserver "-storetype PKCS12"
gen client $D/kclient.bks rjclient "$BKS"
keytool -exportcert -alias server -keystore stubs/tls/kserver.p12 -storepass rjserver -file $T/server.cer
keytool -exportcert -alias client -keystore $D/kclient.bks -storepass rjclient $BKS -file $T/client.cer
keytool -importcert -noprompt -alias server -file $T/server.cer -keystore $D/tclient.bks -storepass rjclient $BKS
keytool -importcert -noprompt -alias client -file $T/client.cer -keystore stubs/tls/tserver.p12 -storepass rjserver -storetype PKCS12
rm -r $T
