#!/bin/sh
# Builds the stand-in native mesh stack (see ble_mesh_lib.c) into $1/libble_mesh_lib.so.
set -e
out=${1:?usage: build.sh OUTPUT_DIR}
if [ -z "$JAVA_HOME" ]; then
    JAVA_HOME=$(java -XshowSettings:properties -version 2>&1 | sed -n 's/^ *java.home = //p')
fi
mkdir -p "$out"
gcc -shared -fPIC -O1 -Wall -Wno-unused-parameter -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    -o "$out/libble_mesh_lib.so" "$(dirname "$0")"/*.c
