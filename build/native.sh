#!/bin/sh
# Builds the native-lib stand-in (stubs/native-lib) that utils.EDProcess loads, into target/native.
set -e
T=$(cd "$1" && pwd); J=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
mkdir -p "$T/native"
gcc -shared -fPIC -O2 -I"$J/include" -I"$J/include/linux" -o "$T/native/libnative-lib.so" stubs/native-lib/native-lib.c
