# Builds the stand-in for the native suggestion engine (latinime.c) into <dir>/liblatinime.so
# with gcc against the JDK's jni.h, on whatever machine this runs (Arm or x86).
# Usage: bash stubs/native/build.sh <dir>
set -e
OUT=${1:-target/native}
JDK=$JAVA_HOME
if [ ! -f "$JDK/include/jni.h" ]; then
  JDK=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
fi
mkdir -p "$OUT"
gcc -shared -fPIC -O2 -Wall -I"$JDK/include" -I"$JDK/include/linux" \
  -o "$OUT/liblatinime.so" "$(dirname "$0")/latinime.c"
