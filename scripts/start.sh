#!/usr/bin/env bash
# Starts the app in its host (Robolectric, launcher.AppLauncher): without arguments against the stand-in server,
# signed in as alice; with "host:port [user password]" against that server. Saves run/screen.png and run/app.log.
# ALDIO_SECONDS (default 20) is how long the app runs before the screenshot.
set -euo pipefail
cd "$(dirname "$0")/.."
args=(-Daldio.seconds="${ALDIO_SECONDS:-20}" -Daldio.out="$PWD/run")
[ $# -ge 1 ] && args+=(-Daldio.server="$1")
[ $# -ge 2 ] && args+=(-Daldio.user="$2")
[ $# -ge 3 ] && args+=(-Daldio.password="$3")
mvn -q -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false "${args[@]}" test
