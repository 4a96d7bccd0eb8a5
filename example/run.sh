#!/usr/bin/env bash
# Builds the library and runs the example on H2 in memory.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B compile dependency:copy-dependencies -DincludeArtifactIds=h2 -DoutputDirectory=target/example-lib
rm -rf target/example
javac -nowarn -d target/example -cp "target/classes:target/example-lib/*" example/shop/*.java
java -Dobjectview.quietstartup=true -cp "target/classes:target/example-lib/*:target/example:example" shop.Main
