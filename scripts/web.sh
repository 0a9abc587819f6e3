#!/usr/bin/env bash
# The web program (the JSF integration) on http://localhost:${1:-8080}/index.jsf: starts the private MariaDB with
# the schema and seed (scripts/db.sh start), builds, then serves the web application from an
# embedded Tomcat 9 (src/test/java/com/ellavel/sec/web/jsf/WebHost) until stopped (Ctrl-C).
# Sign-in is the SSO stand-in's form at /sso/signin (a user name of the seed, e.g. webuser).
set -euo pipefail
cd "$(dirname "$0")/.."
scripts/db.sh start
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/web-classpath.txt -Dmdep.includeScope=test
exec java --add-exports java.base/sun.security.x509=ALL-UNNAMED --add-exports java.base/sun.security.tools.keytool=ALL-UNNAMED \
	-cp "target/test-classes:target/classes:$(cat target/web-classpath.txt)" com.ellavel.sec.web.jsf.WebHost "${1:-8080}"
