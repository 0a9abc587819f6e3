#!/usr/bin/env bash
# Starts the private MariaDB and loads the schema and seed (scripts/db.sh), then builds the
# program and runs its tests.
set -euo pipefail
cd "$(dirname "$0")"
scripts/db.sh start
mvn -B test
