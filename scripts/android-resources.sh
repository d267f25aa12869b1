#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes in target/classes and
# compiles every resource with aapt into R classes and a resource apk for Robolectric. The AARs
# that only tests use (target/test-aars) give their classes to target/test-classes.
# Usage: android-resources.sh <Capacitor's src/main folder>
set -euo pipefail
capacitor=$1
cd "$(dirname "$0")/.."
target=$PWD/target
rm -rf "$target/aar" "$target/assets" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/classes" "$target/assets" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

res=(-S src/main/res -S "$capacitor/res")
packages=com.getcapacitor.android
for aar in "$target"/aars/*.aar; do
  dir=$target/aar/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d "$target/classes"; fi
  if [ -d "$dir/res" ]; then
    # Debian's aapt does not take <id name="x"/> in values files.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res+=(-S "$dir/res")
  fi
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  # androidx.coordinatorlayout's R is kept in src/main/java with its own numbers.
  if [ "$package" != androidx.coordinatorlayout ]; then packages+=":$package"; fi
done

for aar in "$target"/test-aars/*.aar; do
  if [ ! -f "$target/aars/$(basename "$aar")" ]; then
    unzip -q -o -d "$target/aar/test" "$aar" classes.jar
    unzip -q -o "$target/aar/test/classes.jar" -x 'META-INF/*' -d "$target/test-classes"
  fi
done

cp -r "$capacitor/assets/." src/main/assets/. "$target/assets/"

aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml "${res[@]}" -A "$target/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$packages"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$target/assets
android_custom_package=io.ionic.starter
PROPS
