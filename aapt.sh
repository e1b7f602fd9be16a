#!/usr/bin/env bash
# Makes R (jp.garmerix.drgps.myzox.R and each library's R) and the resource package with Debian's aapt,
# from src/main/res, the files of src/main/assets and the resources of the AARs that Maven copied into target/aar;
# unpacks each AAR's classes into target/classes and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf $t/aar-x $t/generated-sources/r
mkdir -p $t/aar-x $t/generated-sources/r $t/classes $t/test-classes/com/android/tools
res=() pkgs=()
for aar in $t/aar/*.aar; do
  d=$t/aar-x/$(basename "$aar" .aar)
  mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qq -o "$j" -d $t/classes -x 'META-INF/*'; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt1 takes <item type="id"> but not <id> in values files
    { grep -rl "<id name=" "$d/res" || true; } | xargs -r sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g'
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# the AARs that Robolectric needs at test time (androidx.test)
for aar in $t/aar-test/*.aar; do
  unzip -qq -o -d $t/aar-x/test "$aar" classes.jar && unzip -qq -o $t/aar-x/test/classes.jar -d $t/test-classes -x 'META-INF/*'
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r --custom-package jp.garmerix.drgps.myzox --extra-packages "$extra" \
  -F $t/drgps.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/drgps.ap_
android_custom_package=jp.garmerix.drgps.myzox
PROPS
