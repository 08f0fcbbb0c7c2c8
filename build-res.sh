#!/usr/bin/env bash
# Unpacks the AARs given after the output folder: classes.jar and libs/*.jar into that folder. For the main
# class path it also runs aapt over src/main/res with each AAR's res as an overlay, writing an R for the app,
# for every com.pelrorix.module_* package and for every AAR package, and the resource apk Robolectric reads.
set -e
out=$1; shift
mkdir -p "$out" target/aar target/generated-sources/r
res=() pkgs=()
for f in $*; do
  d=target/aar/$(echo "$f" | sed 's|.*/repository/||; s|/|_|g; s|\.aar$||')
  if [ ! -d "$d" ]; then
    unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out" -x 'META-INF/*'; done
  fi
  # androidx.core repeats support-compat's resources with other formats: its R comes from those
  [ -d "$d/res" ] && [ "${d#target/aar/androidx_}" = "$d" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
[ "$out" = target/classes ] || exit 0
for m in src/main/java/com/pelrorix/module_*; do pkgs+=("com.pelrorix.${m##*/}"); done
rm -rf target/generated-sources/r/*
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" -A src/main/assets \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J target/generated-sources/r -F target/resources.ap_
