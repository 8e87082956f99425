#!/bin/sh
# Server/t/bin/ssl.sh: run by the manager (generateCertificates) on Linux from this folder after
# it has written keystore.inf (store password twice, then CN = the first IP address, OU, O, L, ST,
# C, the confirmation and an empty key password = the store password) and keystore2.inf (the
# store password). Makes the key store of Tomcat's HTTPS connector, cj.jks (JKS, alias tomcat),
# and exports its certificate as cc.sh and as ../webapps/ROOT/root.der for the clients.
cd "$(dirname "$0")" || exit 1
rm -f cj.jks
keytool -genkey -alias tomcat -keyalg RSA -keysize 2048 -validity 3650 -storetype JKS -keystore cj.jks < keystore.inf
keytool -exportcert -rfc -alias tomcat -keystore cj.jks -file cc.sh < keystore2.inf
keytool -exportcert -alias tomcat -keystore cj.jks -file ../webapps/ROOT/root.der < keystore2.inf
