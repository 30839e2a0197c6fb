#!/usr/bin/env bash
# Build step run by maven-antrun (generate-sources): Maven resolves AARs and the apklib but can't use them,
# so this unpacks each one from target/deps, puts the AARs' classes on the class path (target/classes,
# or target/test-classes for test-only ones) and runs Debian's aapt over the app's and the libraries' res,
# writing R for the app and each library package, and the resource package Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
res=() pkgs=()
for f in $T/deps/*.aar; do
  n=$(basename "$f" .aar); d=$T/aar/$n
  [ -d "$d" ] || unzip -q -o "$f" -d "$d"
  case $n in androidx.test.*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$out"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && [ "$out" = $T/classes ]; then
    res+=(-S "$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for f in $T/deps/*.apklib; do
  d=$T/apklib; [ -d "$d" ] || unzip -q -o "$f" -d "$d"
  # the app uses only CirclePageIndicator (with its interface PageIndicator); the apklib's other views don't build on SDK 35
  mkdir -p $T/apklib-src/com/viewpagerindicator
  cp "$d"/src/com/viewpagerindicator/{CirclePageIndicator,PageIndicator}.java $T/apklib-src/com/viewpagerindicator/
  res+=(-S "$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I $FRAMEWORK --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J $T/generated-sources/r -F $T/resources.ap_
