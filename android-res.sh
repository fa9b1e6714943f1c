#!/bin/bash
# Android step of the Maven build (exec-maven-plugin runs it in generate-sources).
# Input:  target/aars.txt, the .aar paths that maven-dependency-plugin lists
# Output: target/classes/ (classes of every aar), target/generated-sources/r/ (R.java of the app
#         and of every aar package), target/aapt/resources.ap_ (resources + assets that Robolectric
#         reads through src/test/resources/com/android/tools/test_config.properties)
# aapt2 (Debian package aapt) keeps every id pinned in res/values/public.xml, of any type, and
# gives all other resources free ids around them.
set -euo pipefail
cd "$(dirname "$0")"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
AAPT2=/usr/lib/android-sdk/build-tools/debian/aapt2
T=target
# R classes that the app's own code reads besides com.galvolix.mp3cutter.R, all from one table
APP_PACKAGES="com.galvolix.fmpegmediaconverter common com.galvolix.appspromoad com.galvolix.audiovideoconfig com.galvolix.directoryexplorer"
rm -rf $T/aar $T/generated-sources/r $T/aapt
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/aapt/flat
overlays=()
packages=()
for aar in $(tr ':' ' ' < $T/aars.txt); do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d $T/classes; fi
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    $AAPT2 compile --dir "$dir/res" -o $T/aapt/flat/$name.zip
    overlays+=(-R $T/aapt/flat/$name.zip)
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -n "$pkg" ]; then packages+=("$pkg"); fi
done
$AAPT2 compile --dir src/main/res -o $T/aapt/flat/app.zip
assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
$AAPT2 link --auto-add-overlay -I $FRAMEWORK --manifest src/main/AndroidManifest.xml \
  "${overlays[@]}" $T/aapt/flat/app.zip "${assets[@]}" \
  --extra-packages "$(printf '%s\n' "${packages[@]}" $APP_PACKAGES | sort -u | paste -sd: -)" \
  --java $T/generated-sources/r -o $T/aapt/resources.ap_
