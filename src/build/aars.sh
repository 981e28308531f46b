#!/usr/bin/env bash
# Maven puts no AAR on a class path: unpack each AAR that maven-dependency-plugin copied, put its
# classes.jar and libs/*.jar into the class folder, and let one aapt run make every R class and
# the resource apk that Robolectric reads (com/android/tools/test_config.properties).
# Usage: aars.sh AAR_FILES_DIR UNPACK_DIR CLASSES_DIR R_SOURCES_DIR RESOURCE_APK FRAMEWORK_RES
set -euo pipefail
files=$1 unpack=$2 classes=$3 rsrc=$4 apk=$5 framework=$6
mkdir -p "$unpack" "$classes" "$rsrc"
res=(-S src/main/res)
pkgs=()
for aar in "$files"/*.aar; do
  dir="$unpack/$(basename "$aar" .aar)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
  fi
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$j" ] && (cd "$classes" && jar xf "$j")
  done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
  # The AndroidX AARs' resources clash with support 28's; their classes stay.
  case "$pkg" in androidx.*) continue ;; esac
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
done
rm -rf "$classes/META-INF"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -A src/main/assets -I "$framework" --custom-package com.ralmelor \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$rsrc" -F "$apk"
# The app's own Manifest.java already names the permission that aapt writes one for.
rm -f "$rsrc/com/ralmelor/Manifest.java"
