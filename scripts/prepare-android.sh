#!/bin/bash
# Unpacks every AAR that Maven copied into target/aars: its classes go to target/classes,
# its resources feed aapt, which makes R for the app and for each AAR package and the
# resource table Robolectric reads (target/resources.ap_). Then builds the C stand-ins of
# the app's native libraries (stubs/jni) into target/native.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/generated-sources/r $T/unpacked $T/native
resdirs=(); pkgs=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/unpacked/$name
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && { unzip -qq -o "$dir/classes.jar" -d $T/classes -x 'META-INF/*' || [ $? -eq 11 ]; }
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    resdirs+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
  $( [ -d src/main/assets ] && echo "-A src/main/assets" ) \
  -I $FRAMEWORK -J $T/generated-sources/r ${extra:+--extra-packages $extra} \
  -F $T/resources.ap_
# Native stand-ins (stubs/jni/<library>/*.c -> target/native/lib<library>.so)
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
for lib in stubs/jni/*/; do
  [ -d "$lib" ] || continue
  name=$(basename "$lib")
  gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o $T/native/lib$name.so "$lib"*.c
done
