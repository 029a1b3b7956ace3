#!/bin/sh
# Unpacks the AARs that maven-dependency-plugin copied to target/aar, puts their
# classes on the class paths and links the app's resources with theirs through Debian's aapt.
set -e
FRAMEWORK="$1"
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar-x $T/generated-sources/r
mkdir -p $T/aar-x $T/classes $T/test-classes $T/generated-sources/r
RES=""
PKGS=""
for aar in $T/aar/*/*.aar; do
  scope=$(basename "$(dirname "$aar")")
  d=$T/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  if [ -f "$d/classes.jar" ]; then
    if [ "$scope" = test ]; then out=$T/test-classes; else out=$T/classes; fi
    unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*'
  fi
  if [ "$scope" != test ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES="$RES -S $d/res"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    PKGS="${PKGS:+$PKGS:}$pkg"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -A src/main/assets -I "$FRAMEWORK" -J $T/generated-sources/r --extra-packages "$PKGS" \
  -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
  "$(pwd)/src/main/AndroidManifest.xml" "$(pwd)/$T/resources.ap_" \
  > $T/test-classes/com/android/tools/test_config.properties
