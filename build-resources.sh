#!/usr/bin/env bash
# Run by Maven in generate-sources. Unzips each aar that maven-dependency-plugin copied to
# target/aars, puts its classes with the app's, has Debian's aapt make R and target/resources.apk
# from the app's res and every aar's res, and tells Robolectric where the app is.
set -euo pipefail
cd "$(dirname "$0")"
root=$PWD
res=() packages=()
mkdir -p target/classes target/generated-sources/r target/test-classes/com/android/tools
for aar in target/aars/*.aar; do
  dir=${aar%.aar}
  mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d target/classes -x 'META-INF/*'; fi
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J target/generated-sources/r -F target/resources.apk
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.pelralia.lovecalculator\n' \
  "$root/src/main/AndroidManifest.xml" "$root/target/resources.apk" \
  > target/test-classes/com/android/tools/test_config.properties
