#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that dependency:copy-dependencies put in
# target/aars, puts their classes in target/classes, compiles the app's resources with theirs
# through Debian's aapt (R classes in target/generated-sources/r, the package in target/osmose.ap_)
# and points Robolectric at the result.
set -euo pipefail
cd "$(dirname "$0")/.."
target=$PWD/target
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$target/aar" "$target/assets" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/assets" "$target/classes" "$target/generated-sources/r" \
  "$target/test-classes/com/android/tools"
[ -d src/main/assets ] && cp -r src/main/assets/. "$target/assets/"

res=(-S src/main/res)
packages=()
for aar in "$target"/aars/*.aar; do
  dir=$target/aar/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  # An AAR whose classes.jar holds only META-INF (support-v4) makes unzip exit 11: nothing to do.
  [ -f "$dir/classes.jar" ] && { unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d "$target/classes" || [ $? -eq 11 ]; }
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$target/assets/"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -M src/main/AndroidManifest.xml "${res[@]}" -A "$target/assets" \
  --auto-add-overlay --extra-packages "$extra" -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/osmose.ap_"
# aapt writes a Manifest class for the declared permission: src already holds it.
rm -f "$target/generated-sources/r/fr/brivevio/osmose/Manifest.java"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/osmose.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$target/assets
android_custom_package=fr.brivevio.osmose
EOF
