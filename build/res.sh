#!/bin/sh
# Unpacks the AARs, puts their classes beside the app's, and links all resources with Debian's aapt.
set -e
T=$(cd "$1" && pwd); FW=$2
rm -rf "$T/aar"; mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r"
RES=""
for f in "$T"/aar-files/*.aar; do
  d="$T/aar/$(basename "$f" .aar)"; mkdir -p "$d"; (cd "$d" && unzip -qo "$f")
  [ -f "$d/classes.jar" ] && (cd "$T/classes" && unzip -qo "$d/classes.jar")
  [ -d "$d/res" ] && RES="$RES -S $d/res"
done
PKGS=$(for d in "$T"/aar/*; do sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1; done | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res $RES -I "$FW" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$PKGS"
