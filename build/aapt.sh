#!/bin/bash
# Unpacks the AARs, puts their classes beside the app's, and has aapt build R and the resource table.
set -euo pipefail
aar=$1 target=$2
res=() pkgs=()
for a in $(find "$aar" -name '*.aar'); do
  d=${a%.aar}; mkdir -p "$d"; (cd "$d" && jar xf "$a")
done
mkdir -p "$target/classes" "$target/generated-sources/r"
for d in $(find "$aar" -name AndroidManifest.xml -printf '%h\n' | sort); do
  [[ -f $d/classes.jar ]] && (cd "$target/classes" && jar xf "$d/classes.jar")
  if [[ -d $d/res && -n $(ls -A "$d/res") ]]; then
    res+=(-S "$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
pkgs+=(de.rwth)  # gametest/PlayerStatsTest reads its drawables through de.rwth.R
extra=$(IFS=:; echo "${pkgs[*]}")
# As an APK merges them: the app's assets over the libraries' (the date picker brings its fonts).
rm -rf "$target/assets"; mkdir -p "$target/assets"
for d in $(find "$aar" -path '*/assets' -type d) src/main/assets; do cp -r "$d/." "$target/assets/"; done
aapt package -f -m --auto-add-overlay --extra-packages "$extra" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -A "$target/assets" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" -F "$target/resources.ap_"
