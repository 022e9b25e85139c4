#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the AARs' classes on the class path and
# makes R and target/resources.ap_ with Debian's aapt (see README).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes $T/aar $T/generated-sources/r
RES_ARGS=(); PKGS=()
for a in $T/aars/*.aar; do
  n=$(basename "$a" .aar); d=$T/aar/$n
  if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$a" -d "$d"; touch "$d"; fi
  # androidx.test:monitor is Robolectric's: its classes go to the tests only
  case "$n" in androidx.test.*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  [ -f "$d/classes.jar" ] && [ ! -f "$d/.unpacked" ] && unzip -q -o "$d/classes.jar" -d "$out" && touch "$d/.unpacked"
  case "$n" in androidx.test.*) continue ;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}:com.quavobex.alib")
rm -rf $T/generated-sources/r/*
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
  --extra-packages "$EXTRA" -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_
# the first commit holds its own Manifest.java
find $T/generated-sources/r -name Manifest.java -delete
