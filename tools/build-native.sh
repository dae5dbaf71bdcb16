#!/bin/bash
# Builds the engine's stand-in native library (stubs/native) for this machine, Arm or x86.
# $1: the JDK's home, for the JNI headers.
set -e
mkdir -p target/native
gcc -shared -fPIC -O1 -I"$1/include" -I"$1/include/linux" stubs/native/*.c -o target/native/libElbezaPocketColony.so
