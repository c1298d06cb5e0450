#!/usr/bin/env bash
# Starts the archive on this machine with the stand-ins of stubs/ (this file is part of them):
# builds it, prepares its working directory run/ (logs/, the images of res/), starts the website
# stand-in on port WEBSITE_PORT (8089 when unset; the files it receives go to run/website/) and,
# when run/conf/website.properties is missing, writes it pointing at the stand-in. The SQL Server
# stand-in keeps its database in run/db/.
set -euo pipefail
cd "$(dirname "$0")/.."
PORT=${WEBSITE_PORT:-8089}

mvn -q test-compile
mkdir -p run/logs run/conf
cp -rn res run/
if [ ! -f run/conf/website.properties ]; then
    echo "DetectedEventServiceAddress=http://localhost:$PORT/DetectedEventService.asmx" > run/conf/website.properties
fi

mvn -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >/dev/null
CP="$PWD/target/test-classes:$PWD/target/classes:$(cat target/classpath.txt)"
java -cp "$CP" standins.WebsiteStandIn "$PORT" run/website &
WEBSITE=$!
trap 'kill $WEBSITE 2>/dev/null' EXIT

cd run && java -cp "$CP" esa.neliota.archiving.ArcSys
