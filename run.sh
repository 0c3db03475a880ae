#!/bin/bash
# Starts the service stand-in, then the app from its launcher under Robolectric (AppRun), which
# prints the main screen's rows; the stand-in is stopped when the run ends.
set -e
cd "$(dirname "$0")"
PORT=${PORT:-18090}
java stubs/service/rateservice/RateService.java "$PORT" stubs/service/rates.csv &
SERVICE=$!
trap 'kill $SERVICE' EXIT
mvn -B -q test -Dtest=AppRun -Dsurefire.failIfNoSpecifiedTests=false -Dservice.url="http://127.0.0.1:$PORT"
