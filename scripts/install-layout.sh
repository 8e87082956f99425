#!/bin/bash
# Lays out the manager's install folder (default: ./install at the repository root) from the build:
#   <dir>/002_unnamed-*.jar + lib/   the manager (its folder is the working dir it finds by its jar)
#   Server/config.default            the first-run settings (ports, version, build)
#   configbrowser.properties         the browser client's starting options (key overideurlstream)
#   ClientRes/PrintTemplates         the print templates (Invoice.xsl, Receipt.xsl, ...) of the custom print-out type
#   Server/t                         Apache Tomcat 9.0.87 from Maven Central, the web app as webapps/ROOT,
#                                    bin/ssl.sh for the HTTPS key store
#   Server/mysql/bin, share, tmp     mysqld (a wrapper running Debian's mariadbd), mysql, mysqldump,
#                                    mysqladmin (Debian's mariadb, mariadb-dump, mariadb-admin)
#   Databases/                       the data dir: MariaDB's system tables and the zipped install files
#   db_fr/Databases                  a pristine copy of Databases/, which the auto-restore starts from
# Run it after "mvn install"; running it again updates the programs and keeps the data.
# Needs Debian's mariadb-server and mariadb-client, a JDK 17 and Maven.
set -euo pipefail
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
DIR="$(mkdir -p "${1:-$ROOT/install}" && cd "${1:-$ROOT/install}" && pwd)"
case "$DIR" in *" "*) echo "The install folder must have no spaces in its path: $DIR" >&2; exit 1;; esac
DIST="$ROOT/002_unnamed/src/main/dist"
WAR="$(ls "$ROOT"/001_unnamed/target/*.war)"
JAR="$(ls "$ROOT"/002_unnamed/target/002_unnamed-*.jar | grep -v -e sources -e tests)"

# The manager and its libraries
cp "$JAR" "$DIR/"
rm -rf "$DIR/lib" && cp -r "$ROOT/002_unnamed/target/lib" "$DIR/lib"

# Server/config.default, Server/t/bin/ssl.sh and the Server/mysql/bin/mysqld wrapper
cp -r "$DIST/Server" "$DIR/"
# ClientRes/PrintTemplates: the custom print templates (ClientResPath is the manager's folder); a template the
# install has already is kept (Templates_Edit saves the shop's changes there)
mkdir -p "$DIR/ClientRes/PrintTemplates"
for f in "$DIST"/ClientRes/PrintTemplates/*; do
    [ -e "$DIR/ClientRes/PrintTemplates/${f##*/}" ] || cp "$f" "$DIR/ClientRes/PrintTemplates/"
done

# configbrowser.properties: the browser client's starting options (overideurlstream: its pages load through the
# manager's URL-stream factory, which gives a frame's page the browser's User-Agent, the one the app's session is
# bound to); a key the install's file has already is kept (the Options dialog saves the rest there)
touch "$DIR/configbrowser.properties"
while IFS= read -r l; do
    grep -q "^${l%%=*}=" "$DIR/configbrowser.properties" || echo "$l" >> "$DIR/configbrowser.properties"
done < "$DIST/configbrowser.properties"

# Tomcat, then the web app as its ROOT
T="$DIR/Server/t"
if [ ! -x "$T/bin/catalina.sh" ]; then
    (cd "$ROOT" && mvn -B -q -N org.apache.maven.plugins:maven-dependency-plugin:3.6.1:copy \
        -Dartifact=org.apache.tomcat:tomcat:9.0.87:tar.gz -DoutputDirectory="$DIR/Server")
    tar -xzf "$DIR/Server/tomcat-9.0.87.tar.gz" -C "$T" --strip-components=1
    rm -rf "$DIR/Server/tomcat-9.0.87.tar.gz" "$T/webapps/"*
    chmod +x "$T/bin/"*.sh
fi
rm -rf "$T/webapps/ROOT" && mkdir -p "$T/webapps/ROOT"
(cd "$T/webapps/ROOT" && jar -xf "$WAR")

# MariaDB's tools under the names the manager runs
B="$DIR/Server/mysql/bin"
ln -sfn /usr/bin/mariadb "$B/mysql"
ln -sfn /usr/bin/mariadb-dump "$B/mysqldump"
ln -sfn /usr/bin/mariadb-admin "$B/mysqladmin"
ln -sfn /usr/share/mysql "$DIR/Server/mysql/share"
mkdir -p "$DIR/Server/mysql/tmp"

# The data dir with the system tables only. They are made without InnoDB (as Aria tables), so no
# ibdata1 exists before the manager's first start, which then takes the fresh-install path
# (createNewDatabase) and writes Databases/mysql/ym.cty itself.
if [ ! -d "$DIR/Databases/mysql" ]; then
    mariadb-install-db --no-defaults --datadir="$DIR/Databases" --auth-root-authentication-method=normal \
        --skip-test-db --innodb=OFF --default-storage-engine=Aria $( [ "$(id -u)" = 0 ] && echo --user=root ) > /dev/null
fi
if [ -d "$ROOT/002_unnamed/target/Databases" ]; then
    cp -r "$ROOT/002_unnamed/target/Databases/." "$DIR/Databases/"
else
    echo "No 002_unnamed/target/Databases: the database install files are missing" >&2
fi
if [ ! -d "$DIR/db_fr/Databases" ]; then
    mkdir -p "$DIR/db_fr" && cp -a "$DIR/Databases" "$DIR/db_fr/"
fi
echo "Install folder ready: $DIR"
