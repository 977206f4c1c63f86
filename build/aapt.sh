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
aapt package -f -m --auto-add-overlay --extra-packages "$extra" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" -F "$target/resources.ap_"
