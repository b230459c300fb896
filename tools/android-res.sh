#!/usr/bin/env bash
# Android glue for a plain Maven build (run by maven-antrun-plugin in generate-sources).
#  1. unpack every AAR that maven-dependency-plugin copied to <build>/aar-files/{main,test}
#     into <build>/aar/{main,test}/<repository path without .aar>/
#  2. put each AAR's classes.jar and libs/*.jar contents on the class path:
#     main AARs -> <build>/classes (compile + test class path), test AARs -> <build>/test-classes
#  3. aapt (v1, Debian) compiles src/main/res + every AAR's res/ against the API 29 framework-res.apk
#     into <build>/resources.ap_ and writes R.java for the app and for every library package
#     that has resources or refers to its own R (--extra-packages) into <build>/generated-sources/r
# usage: android-res.sh <project basedir> <build directory>
set -euo pipefail
base=$1
build=$2
framework=/usr/share/android-framework-res/framework-res.apk

for scope in main test; do
  rm -rf "$build/aar/$scope"
  [ -d "$build/aar-files/$scope" ] || continue
  dest=$build/classes
  [ "$scope" = test ] && dest=$build/test-classes
  mkdir -p "$dest"
  while IFS= read -r aar; do
    rel=${aar#"$build/aar-files/$scope/"}
    dir=$build/aar/$scope/${rel%.aar}
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$dest"; fi
    done
  done < <(find "$build/aar-files/$scope" -name '*.aar' | sort)
done

# aapt2-only shorthand in AARs built with newer AGP: <id name="x"/> -> <item type="id" name="x"/>
find "$build/aar/main" -path '*/res/values*' -name '*.xml' -exec \
  sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +

gen=$build/generated-sources/r
rm -rf "$gen"
mkdir -p "$gen"
res_args=()
asset_args=()
pkgs=()
[ -d "$base/src/main/assets" ] && asset_args+=(-A "$base/src/main/assets")
while IFS= read -r manifest; do
  dir=$(dirname "$manifest")
  pkg=$(grep -o 'package="[^"]*"' "$manifest" | head -1 | cut -d'"' -f2)
  has_res=$(find "$dir/res" -type f -print -quit 2>/dev/null || true)
  if [ -n "$has_res" ]; then res_args+=(-S "$dir/res"); fi
  if [ -n "$(find "$dir/assets" -type f -print -quit 2>/dev/null || true)" ]; then
    asset_args+=(-A "$dir/assets")
  fi
  # generate <package>.R for a library that has resources or whose classes refer to its own R
  refs=0
  if [ -f "$dir/classes.jar" ]; then
    refs=$(unzip -p "$dir/classes.jar" '*.class' | grep -a -c -F "${pkg//.//}/R\$" || true)
  fi
  if [ -n "$has_res" ] || [ "$refs" -gt 0 ]; then
    pkgs+=("$pkg")
  fi
done < <(find "$build/aar/main" -name AndroidManifest.xml | sort)
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

# -S order is priority order: the app's res first, libraries after (--auto-add-overlay merges them)
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  "${asset_args[@]}" \
  -I "$framework" \
  -J "$gen" \
  --extra-packages "$extra" \
  -F "$build/resources.ap_"
