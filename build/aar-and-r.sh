#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class paths and makes R with Debian's aapt.
# Called by pom.xml (antrun, generate-sources): aar-and-r.sh TARGET_DIR FRAMEWORK_APK R_PACKAGES
set -eu
target=$1 framework=$2 rpackages=$3
mkdir -p "$target/aar" "$target/classes" "$target/test-classes"
for f in "$target"/aar-files/*.aar; do
  name=$(basename "$f" .aar) dir="$target/aar/$name"
  [ -f "$dir/.done" ] && continue
  rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$f" -d "$dir"
  case "$name" in androidx.test*) out="$target/test-classes" ;; *) out="$target/classes" ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$out" -x 'META-INF/*'
  done
  touch "$dir/.done"
done
apk="$target/resources.ap_"
if [ -f "$apk" ] && [ -z "$(find src/main/res src/main/assets src/main/AndroidManifest.xml -newer "$apk" 2>/dev/null | head -1)" ]; then
  exit 0
fi
args=() packages=$rpackages
[ -d src/main/assets ] && args+=(-A src/main/assets)
for dir in "$target"/aar/*/; do
  case "$dir" in *androidx.test*) continue ;; esac
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  p=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && packages="$packages:$p"
done
rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -I "$framework" -J "$target/generated-sources/r" -F "$apk" --extra-packages "$packages"
